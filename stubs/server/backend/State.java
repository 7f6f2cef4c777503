package backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Everything the stand-in remembers, in memory. Methods are synchronized on this object and the
 * server runs every handler holding the same lock, so tests may read and seed it at any time.
 */
public final class State {

    public static final class User {
        public final String userId;
        public String countryCode, phone;      // phone is null for third-party users
        public String password;                // as sent: the app MD5s it (State.md5(plain))
        public String nickname = "", photo = "", gender = "", signature = "";
        public String height = "", weight = "", birthday = "";  // decimal text, "" = not set
        public String thirdType, thirdId, thirdAccessToken;
        /** process0 = a bike is bound (DeviceApi.bind sets it, tests may too). */
        public int process0, process1, process2;
        public final List<String> feedback = new ArrayList<String>();

        User(String userId) { this.userId = userId; }

        /** 1 once registration is done: profile (process1) and body data (process2). */
        public int process() { return process1 == 1 && process2 == 1 ? 1 : 0; }

        /** process1 = has a nickname; process2 = height, weight and birthday set. Never back to 0. */
        void recompute() {
            if (!nickname.isEmpty()) process1 = 1;
            if (!height.isEmpty() && !weight.isEmpty() && !birthday.isEmpty()) process2 = 1;
        }
    }

    public static final class Session {
        public final String passToken, bikeToken, userId;

        Session(String passToken, String bikeToken, String userId) {
            this.passToken = passToken;
            this.bikeToken = bikeToken;
            this.userId = userId;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Session> sessions = new LinkedHashMap<String, Session>();  // by PassToken
    private final Map<String, String> smsCodes = new HashMap<String, String>();         // "cc phone" -> code
    private final Map<String, String> resetTokens = new HashMap<String, String>();      // token -> userId
    private final Set<String> experienceTokens = new HashSet<String>();
    private final Map<String, String> uploads = new LinkedHashMap<String, String>();    // file name -> content type
    private final Path uploadDir;
    private int nextUserId = 10001;

    State() throws IOException { uploadDir = Files.createTempDirectory("backend-uploads"); }

    /** Same digest as the app's ARequest.createMD5 (lower-case hex), e.g. for seeding users. */
    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** "+86" / "86" -> "86"; null or blank -> "86" (the app's default label). */
    public static String cc(String countryCode) {
        String c = countryCode == null ? "" : countryCode.trim().replaceFirst("^\\++", "");
        return c.isEmpty() ? "86" : c;
    }

    private static String key(String countryCode, String phone) { return cc(countryCode) + " " + phone.trim(); }

    public String token() { return UUID.randomUUID().toString().replace("-", ""); }

    // ---- users --------------------------------------------------------------------------------

    /** New user; password is the MD5 hex the app would send (State.md5("secret")). */
    public synchronized User addUser(String countryCode, String phone, String md5Password) {
        User u = new User(String.valueOf(nextUserId++));
        u.countryCode = cc(countryCode);
        u.phone = phone == null ? null : phone.trim();
        u.password = md5Password;
        users.put(u.userId, u);
        return u;
    }

    public synchronized User user(String userId) { return userId == null ? null : users.get(userId); }

    public synchronized User userByPhone(String countryCode, String phone) {
        return find(u -> u.phone != null && key(u.countryCode, u.phone).equals(key(countryCode, phone)));
    }

    public synchronized User find(Predicate<User> p) {
        for (User u : users.values()) if (p.test(u)) return u;
        return null;
    }

    public synchronized List<User> users() { return new ArrayList<User>(users.values()); }

    // ---- sessions -----------------------------------------------------------------------------

    /** New session; the user's earlier sessions end (the other device then gets 706). */
    public synchronized Session login(User u) {
        sessions.values().removeIf(s -> s.userId.equals(u.userId));
        Session s = new Session(token(), token(), u.userId);
        sessions.put(s.passToken, s);
        return s;
    }

    public synchronized Session session(String passToken) { return passToken == null ? null : sessions.get(passToken); }

    public synchronized List<Session> sessions() { return new ArrayList<Session>(sessions.values()); }

    public synchronized void logout(String passToken) { sessions.remove(passToken); }

    /** Guest ("experience") tokens: no endpoint issues them; tests may. */
    public synchronized String startExperience() {
        String t = token();
        experienceTokens.add(t);
        return t;
    }

    public synchronized boolean endExperience(String token) { return experienceTokens.remove(token); }

    // ---- SMS codes and reset tokens -----------------------------------------------------------

    /** New random 4-digit code for that phone (replaces an older one), written to System.out. */
    public synchronized String sendSms(String countryCode, String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(key(countryCode, phone), code);
        System.out.println("SMS code for +" + cc(countryCode) + " " + phone.trim() + ": " + code);
        return code;
    }

    /** Latest unused code sent to that phone, or null. */
    public synchronized String smsCode(String countryCode, String phone) { return smsCodes.get(key(countryCode, phone)); }

    /** True, and the code is used up, when it is the latest code sent to that phone. */
    public synchronized boolean useSmsCode(String countryCode, String phone, String code) {
        return code.trim().equals(smsCodes.get(key(countryCode, phone))) && smsCodes.remove(key(countryCode, phone)) != null;
    }

    public synchronized String newResetToken(User u) {
        String t = token();
        resetTokens.put(t, u.userId);
        return t;
    }

    /** The user a reset token was issued for, if that user has this phone (the token is then used up); else null. */
    public synchronized User useResetToken(String token, String phone) {
        User u = user(resetTokens.get(token));
        if (u == null || !phone.trim().equals(u.phone)) return null;
        resetTokens.remove(token);
        return u;
    }

    // ---- uploads ------------------------------------------------------------------------------

    public Path uploadDir() { return uploadDir; }

    public synchronized Path addUpload(String name, String contentType, byte[] data) throws IOException {
        uploads.put(name, contentType);
        return Files.write(uploadDir.resolve(name), data);
    }

    /** Content type of an uploaded file, or null if there is none of that name. */
    public synchronized String uploadType(String name) { return uploads.get(name); }

    public synchronized List<String> uploads() { return new ArrayList<String>(uploads.keySet()); }

    synchronized void deleteUploads() {
        File[] files = uploadDir.toFile().listFiles();
        for (File f : files == null ? new File[0] : files) f.delete();
        uploadDir.toFile().delete();
    }
}
