/*
 * Runs the account calls (login, registration, third-party and experience login, and both logouts)
 * through excute. Each call passes a Gson TypeToken for the response, an HttpCallbackListener that
 * updates local state from a successful reply, and the caller's UI listener. The state it touches
 * is the shared mUser, the UserSession.loggedIn flag and the UserLogInfoPref store, which the
 * logouts clear. A separate integer process value lives in its own SharedPreferences file.
 */
package com.valrario.globalapp.service.launcher.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.globalapp.service.base.HttpCommonService;
import com.valrario.globalapp.service.base.listener.HttpCallbackListener;
import com.valrario.globalapp.service.base.listener.UICallbackListener;
import com.valrario.globalapp.transport.http.model.request.launcher.experience.ExperienceLogin;
import com.valrario.globalapp.transport.http.model.request.launcher.experience.ExperienceLogout;
import com.valrario.globalapp.transport.http.model.request.launcher.login.LoginRequest;
import com.valrario.globalapp.transport.http.model.request.launcher.login.LogoutRequest;
import com.valrario.globalapp.transport.http.model.request.launcher.login.RegRequest;
import com.valrario.globalapp.transport.http.model.request.launcher.login.ThirdLoginRequest;
import com.valrario.globalapp.transport.http.model.response.base.code.ErrorCode;
import com.valrario.globalapp.transport.http.model.response.base.data.Data;
import com.valrario.globalapp.transport.http.model.response.base.data.SimpleData;
import com.valrario.globalapp.transport.http.model.response.launcher.login.Experience;
import com.valrario.globalapp.transport.http.model.response.launcher.login.LoginResp;

public class LoginService extends HttpCommonService {

    /**
     * The preferences file name and key used only by setUserProcess and getUserProcess, apart from
     * UserLogInfoPref.
     */
    private static final String USER_XML_NAME = "user";
    private static final String USER_PROCESS = "process";
    /**
     * The anonymous subclass keeps the generic type Data<LoginResp> at runtime so Gson can build
     * the nested response. login and thirdLogin share this token, and register uses the other.
     */
    private TypeToken<Data<LoginResp>> mLoginToken = new TypeToken<Data<LoginResp>>() {
    };
    private TypeToken<Data<LoginResp>> mRegisterToken = new TypeToken<Data<LoginResp>>() {
    };

    public LoginService(Context context) {
        super(context);
    }

    /**
     * Called after login, registration and third-party login. The stored phone is the one in the
     * reply, which after register can differ from the phone mUser holds.
     */
    private void saveUserInfo(LoginResp result) {
        UserLogInfoPref userLogInfo = new UserLogInfoPref(mContext.getApplicationContext());
        userLogInfo.saveUserId(result.getUserId());
        userLogInfo.setProcess(result.getProcess0());
        userLogInfo.setProcess1(result.getProcess1());
        userLogInfo.setProcess2(result.getProcess2());
        userLogInfo.setLastPhoneNum(result.getPhone());
    }

    /** The rest of the profile, which the profile editor shows; "" (unset) gives null or 0. */
    private void setProfile(LoginResp.User user) {
        mUser.setGender(TextUtils.isEmpty(user.getGender()) ? null : user.getGender());
        mUser.setSignature(user.getSignature());
        // A non-empty value that is not a decimal integer makes parseInt throw, which leaves
        // weight and birthday at their earlier values.
        mUser.setHeight(TextUtils.isEmpty(user.getHeight()) ? 0 : Integer.parseInt(user.getHeight()));
        mUser.setWeight(TextUtils.isEmpty(user.getWeight()) ? 0 : Integer.parseInt(user.getWeight()));
        mUser.setBirthday(TextUtils.isEmpty(user.getBirthday()) ? 0 : Integer.parseInt(user.getBirthday()));
    }

    private void saveExperienceUserInfo(Experience result) {
        UserLogInfoPref userLogInfo = new UserLogInfoPref(mContext.getApplicationContext());
        // Experience accounts store only the id, converted from its numeric form to text.
        userLogInfo.saveUserId(String.valueOf(result.getUserId()));
    }

    public void login(LoginRequest request, final UICallbackListener<Data<LoginResp>> listener) {
        excute(request, mLoginToken, new HttpCallbackListener<Data<LoginResp>>() {

            @Override
            public void onSuccess(Data<LoginResp> data) {
                // Only code 1 with data changes anything; other replies leave the session and
                // stored data as they were.
                if (data.getCode() == 1) {
                    if(data.getData() != null) {
                        UserSession.loggedIn = true;
                        mUser.setUserId(data.getData().getUserId());
                        // A nested user object supplies the nickname, photo and full profile.
                        // Without it, the top-level nickname and logo are used and the profile is
                        // left unchanged.
                        if (data.getData().getUser() != null) {
                            mUser.setNickname(data.getData().getUser().getNickname());
                            mUser.setPhoto(data.getData().getUser().getPhoto());
                            setProfile(data.getData().getUser());
                        } else {
                            mUser.setNickname(data.getData().getNickName());
                            mUser.setPhoto(data.getData().getLogo());

                        }
                        saveUserInfo(data.getData());
                    }
                }
            }

            // Failures change no local state here.
            @Override
            public void onError(ErrorCode code) {

            }
        }, listener);
    }

    public void experienceLogin(ExperienceLogin request, final UICallbackListener<Data<Experience>> listener) {
        excute(request, new TypeToken<Data<Experience>>() {
        }, new HttpCallbackListener<Data<Experience>>() {

            @Override
            public void onSuccess(Data<Experience> data) {
                // There is no code check here: any reply carrying data switches to the experience
                // account and marks the session as not logged in.
                if (data.getData() != null) {
                    UserSession.loggedIn = false;
                    mUser.setUserId(String.valueOf(data.getData().getUserId()));
                    saveExperienceUserInfo(data.getData());
                }
            }

            @Override
            public void onError(ErrorCode code) {

            }
        }, listener);
    }

    public void register(final String enteredPhone, RegRequest request, final UICallbackListener<Data<LoginResp>> listener) {
        excute(request, mRegisterToken, new HttpCallbackListener<Data<LoginResp>>() {

            @Override
            public void onSuccess(Data<LoginResp> data) {
                if (data.getCode() == 1) {
                    // loggedIn is set on code 1 even when the reply has no data.
                    UserSession.loggedIn = true;
                    if (data.getData() != null) {
                        String userId = data.getData().getUserId();
                        String phone = data.getData().getPhone();
                        if (userId != null) {
                            mUser.setUserId(userId);
                        }
                        // Falls back to the phone the user typed when the reply omits it, while a
                        // missing user id keeps the previous one.
                        if (phone != null) {
                            mUser.setPhone(phone);
                        } else {
                            mUser.setPhone(enteredPhone);
                        }
                        saveUserInfo(data.getData());
                    }
                }
            }

            @Override
            public void onError(ErrorCode code) {
            }
        }, listener);
    }

    public void thirdLogin(ThirdLoginRequest request, final UICallbackListener<Data<LoginResp>> listener) {
        excute(request, mLoginToken, new HttpCallbackListener<Data<LoginResp>>() {

            @Override
            public void onSuccess(Data<LoginResp> data) {
                // mUser's nickname and id change and the user info is stored as login does;
                // loggedIn stays as it was.
                LoginResp loginResp = data.getData();
                mUser.setNickname(loginResp.getNickName());
                mUser.setUserId(loginResp.getUserId());
                saveUserInfo(loginResp);
            }

            @Override
            public void onError(ErrorCode code) {

            }
        }, listener);
    }

    public void logout(LogoutRequest request, final UICallbackListener<SimpleData> listener) {
        excute(request, new TypeToken<SimpleData>() {
        }, new HttpCallbackListener<SimpleData>() {

            @Override
            public void onSuccess(SimpleData data) {
                // Stored login info is cleared only on code 1, and mUser and UserSession.loggedIn
                // are left as they were.
                if (data.getCode() == 1) {
                    new UserLogInfoPref(mContext.getApplicationContext()).clear();
                }
            }

            @Override
            public void onError(ErrorCode code) {

            }
        }, listener);
    }

    public void experienceLogout(final UICallbackListener<SimpleData> listener) {
        // Works like logout but sends a parameterless ExperienceLogout request.
        excute(new ExperienceLogout(), new TypeToken<SimpleData>() {
        }, new HttpCallbackListener<SimpleData>() {

            @Override
            public void onSuccess(SimpleData data) {
                if (data.getCode() == 1) {
                    new UserLogInfoPref(mContext.getApplicationContext()).clear();
                }
            }

            @Override
            public void onError(ErrorCode code) {

            }
        }, listener);
    }

    public void setUserProcess(int process) {
        SharedPreferences preferences = mContext.getSharedPreferences(USER_XML_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, and its success flag is ignored.
        preferences.edit().putInt(USER_PROCESS, process).commit();
    }

    public int getUserProcess() {
        SharedPreferences preferences = mContext.getSharedPreferences(USER_XML_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no value has been stored yet.
        return preferences.getInt(USER_PROCESS, 0);
    }
}
