/*
 * Maps each account path to a handler that reads form parameters through Call, looks up or changes
 * users in the shared State, and answers with code 1 or throws a Fail carrying a Codes value.
 * Registration, login and third-party login all end in loginAnswer, which opens a session in State
 * and hands the client its PassToken cookie and BikeToken header. Password recovery needs its
 * steps in order: sms/validate trades a valid SMS code for a reset token, and password/reset then
 * accepts that token only with the phone it was issued for.
 */
package backend;

import java.util.Map;

/**
 * Account, launcher and settings endpoints (user/v1/...). Parameter names are the field names of
 * the app's request classes; passwords arrive MD5-hashed by those classes and are stored as sent.
 */
final class AccountApi {
    private AccountApi() { }

    static void register(BackendServer s) {
        s.route("/user/v1/phone/check", AccountApi::phoneCheck);
        s.route("/user/v1/sms/validate/send", AccountApi::sendSms);      // SmsValidateRequest (registration)
        s.route("/user/v1/sms/validate/send/reg", AccountApi::sendSms);  // SmsValidateRegRequest (password recovery)
        s.route("/user/v1/sms/validate", AccountApi::smsValidate);
        s.route("/user/v1/reg", AccountApi::reg);
        s.route("/user/v1/login", AccountApi::login);
        s.route("/user/v1/third/login", AccountApi::thirdLogin);
        s.route("/user/v2/nickname/check", AccountApi::nicknameCheck);
        s.route("/user/v1/update", AccountApi::update);
        s.route("/user/v1/password/reset", AccountApi::passwordReset);
        s.route("/user/v1/password/update", AccountApi::passwordUpdate);
        s.route("/user/v1/password/forget", AccountApi::passwordForget);
        s.route("/user/v1/logout", AccountApi::logout);
        s.route("/user/v1/experience/logout", AccountApi::experienceLogout);
        s.route("/user/v1/advice", AccountApi::advice);
    }

    /** Starts a session: Set-Cookie PassToken + header BikeToken, data = LoginResp. */
    static Reply loginAnswer(Call c, State.User u) {
        State.Session s = c.state().login(u);
        c.setCookie("PassToken", s.passToken).replyHeader("BikeToken", s.bikeToken);
        return c.ok(loginResp(u));
    }

    /** The LoginResp JSON of a user. */
    static Map<String, Object> loginResp(State.User u) {
        return Json.obj("userId", u.userId, "phone", u.phone, "nickName", u.nickname, "logo", u.photo,
                "process", u.process(), "process0", u.process0, "process1", u.process1, "process2", u.process2,
                "user", Json.obj("nickname", u.nickname, "photo", u.photo, "gender", u.gender,
                        "signature", u.signature, "height", u.height, "weight", u.weight, "birthday", u.birthday));
    }

    private static State.User existing(Call c, String cc, String phone) {
        State.User u = c.state().userByPhone(cc, phone);
        if (u == null) throw c.fail(Codes.USER_NOT_FOUND, "no user with phone +" + State.cc(cc) + " " + phone);
        return u;
    }

    static Object phoneCheck(Call c) {
        boolean exists = c.state().userByPhone(c.param("countryCode"), c.required("phone")) != null;
        return c.ok(Json.obj("exist", exists ? 1 : 0));
    }

    static Object sendSms(Call c) {
        c.state().sendSms(c.param("countryCode"), c.required("phone"));
        return c.ok();
    }

    /** Password recovery, step 1: the SMS code buys a one-time reset token (returned as bikeToken). */
    static Object smsValidate(Call c) {
        String cc = c.param("countryCode"), phone = c.required("phone"), code = c.required("smsVerifyCode");
        State.User u = existing(c, cc, phone);
        if (!c.state().useSmsCode(cc, phone, code)) throw c.fail(Codes.SMS_CODE_WRONG, "wrong verification code");
        return c.ok(Json.obj("bikeToken", c.state().newResetToken(u)));
    }

    static Object reg(Call c) {
        String cc = c.param("countryCode"), phone = c.required("phone");
        String password = c.required("password"), code = c.required("smsVerifyCode");
        if (c.state().userByPhone(cc, phone) != null) throw c.fail(Codes.PHONE_REGISTERED, "phone already registered");
        if (!c.state().useSmsCode(cc, phone, code)) throw c.fail(Codes.SMS_CODE_WRONG, "wrong verification code");
        return loginAnswer(c, c.state().addUser(cc, phone, password));
    }

    static Object login(Call c) {
        State.User u = existing(c, c.param("countryCode"), c.required("phone"));
        if (!c.required("password").equals(u.password)) throw c.fail(Codes.WRONG_PASSWORD, "wrong password");
        return loginAnswer(c, u);
    }

    /** Finds or creates the user of (accountType, thirdId); "openid" is accepted for thirdId. */
    static Object thirdLogin(Call c) {
        String thirdId = c.param("thirdId", c.param("openid"));
        if (thirdId == null || thirdId.trim().isEmpty()) throw c.fail(Codes.BAD_PARAM, "missing parameter: thirdId");
        String type = c.required("accountType");
        State.User u = c.state().find(x -> thirdId.equals(x.thirdId) && type.equals(x.thirdType));
        if (u == null) {
            u = c.state().addUser(null, null, null);
            u.thirdType = type;
            u.thirdId = thirdId;
        }
        u.thirdAccessToken = c.param("accessToken");
        return loginAnswer(c, u);
    }

    /** Code 1 when the nickname is free (or already the caller's own). */
    static Object nicknameCheck(Call c) {
        State.User owner = byNickname(c, c.required("nickname"));
        State.User me = c.user();
        if (owner != null && owner != me) throw c.fail(Codes.NICKNAME_TAKEN, "nickname already taken");
        return c.ok();
    }

    private static State.User byNickname(Call c, String nickname) {
        return c.state().find(u -> u.nickname.equalsIgnoreCase(nickname.trim()));
    }

    /** Any of nickname, photo, gender (M/F), signature, height, weight, birthday; data = ProcessResp. */
    static Object update(Call c) {
        State.User u = c.requireUser();
        String nickname = c.param("nickname"), gender = c.param("gender");
        if (nickname != null) {
            nickname = nickname.trim();
            if (nickname.isEmpty()) throw c.fail(Codes.BAD_PARAM, "nickname must not be empty");
            State.User owner = byNickname(c, nickname);
            if (owner != null && owner != u) throw c.fail(Codes.NICKNAME_TAKEN, "nickname already taken");
        }
        if (gender != null && !gender.equals("M") && !gender.equals("F")) throw c.fail(Codes.BAD_PARAM, "gender must be M or F");
        String height = number(c, "height"), weight = number(c, "weight"), birthday = number(c, "birthday");
        if (nickname != null) u.nickname = nickname;
        if (gender != null) u.gender = gender;
        if (c.param("photo") != null) u.photo = c.param("photo");
        if (c.param("signature") != null) u.signature = c.param("signature");
        if (height != null) u.height = height;
        if (weight != null) u.weight = weight;
        if (birthday != null) u.birthday = birthday;
        u.recompute();
        return c.ok(Json.obj("process1", u.process1, "process2", u.process2));
    }

    /** A whole-number parameter as text; missing, blank or <= 0 (the app's "unset") gives null. */
    private static String number(Call c, String name) {
        String v = c.param(name, null);
        try {
            return v == null || Integer.parseInt(v.trim()) <= 0 ? null : String.valueOf(Integer.parseInt(v.trim()));
        } catch (NumberFormatException e) {
            throw c.fail(Codes.BAD_PARAM, name + " must be a whole number");
        }
    }

    /** Password recovery, step 2: bikeToken (from sms/validate) + phone + newPassword. */
    static Object passwordReset(Call c) {
        String token = c.required("bikeToken"), phone = c.required("phone"), pwd = c.required("newPassword");
        State.User u = c.state().useResetToken(token, phone);
        if (u == null) throw c.fail(Codes.RESET_TOKEN_INVALID, "reset token invalid");
        u.password = pwd;
        return c.ok();
    }

    static Object passwordUpdate(Call c) {
        State.User u = c.requireUser();
        String old = c.required("password"), pwd = c.required("newPassword");
        if (!old.equals(u.password)) throw c.fail(Codes.WRONG_PASSWORD, "old password is wrong");
        u.password = pwd;
        return c.ok();
    }

    /** Sends a code to phone (+countryCode), or to the logged-in user's phone when no phone is given. */
    static Object passwordForget(Call c) {
        String phone = c.param("phone", null), cc = c.param("countryCode");
        State.User u = phone != null ? existing(c, cc, phone) : c.requireUser();
        if (u.phone == null) throw c.fail(Codes.USER_NOT_FOUND, "user has no phone");
        c.state().sendSms(u.countryCode, u.phone);
        return c.ok();
    }

    static Object logout(Call c) {
        c.requireUser();
        c.state().logout(c.cookie("PassToken"));
        return c.ok();
    }

    /** Ends the guest session named by the ExperienceToken cookie (or experienceKey). */
    static Object experienceLogout(Call c) {
        String t = c.param("experienceKey", c.cookie("ExperienceToken"));
        if (!c.state().endExperience(t)) throw c.fail(Codes.EXPERIENCE_INVALID, "experience session unknown");
        return c.ok();
    }

    /** Feedback text ("content", from SuggestRequest), kept per user. */
    static Object advice(Call c) {
        State.User u = c.requireUser();
        u.feedback.add(c.required("content"));
        return c.ok();
    }
}
