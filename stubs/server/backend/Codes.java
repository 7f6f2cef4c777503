package backend;

/** Reply codes. 1 = success; 7xx mirror the app's ErrorCode enum; 8xx are this stand-in's own (the app sees DATA_ERROR). */
public final class Codes {
    private Codes() {
    }

    public static final int OK = 1;
    public static final int INTERNAL_ERROR = 700;      // a handler threw
    public static final int UPLOAD_TOO_LARGE = 701;    // > 5 MiB
    public static final int NO_BIKE_TOKEN = 703;       // neither PassToken nor BikeToken cookie
    public static final int BIKE_TOKEN_INVALID = 704;  // BikeToken cookie is not the session's
    public static final int NO_PASS_TOKEN = 705;       // BikeToken without PassToken
    public static final int SESSION_INVALID = 706;     // PassToken unknown (logged out, or logged in elsewhere)
    public static final int EXPERIENCE_INVALID = 708;  // ExperienceToken unknown
    public static final int UPLOAD_TYPE_ILLEGAL = 713; // not image/* or video/*
    public static final int UPLOAD_EMPTY = 714;        // no "myfile" part, or it is empty
    public static final int UNKNOWN_ENDPOINT = 1004;   // = ErrorCode.SERVER_CRASH
    public static final int BAD_PARAM = 801;           // required parameter missing/blank, or malformed
    public static final int PHONE_REGISTERED = 802;
    public static final int USER_NOT_FOUND = 803;
    public static final int WRONG_PASSWORD = 804;
    public static final int SMS_CODE_WRONG = 805;      // not the latest unused code sent to that phone
    public static final int NICKNAME_TAKEN = 806;
    public static final int RESET_TOKEN_INVALID = 807; // password/reset: unknown bikeToken, or another phone
}
