package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The home screen (home/v1/data, computed from the user's bikes, MessageApi's unread counts and
 * today's rides as DataApi derives them from the uploaded points), lock and follow of a bike (device/v1/defence/..., follow/...), its
 * latest position (device/v1/location/latest) and the app and bike firmware update checks
 * (app/setting/v1/version/check, bleversion/check). Every call needs a session. Tests seed the
 * cover, the releases, positions and firmware through {@link #home}.
 */
public final class HomeApi {
    private HomeApi() { }

    /** What the stand-in offers besides the bikes: the cover, the app and firmware releases, reported positions. */
    public static final class Home {
        /** Cover: an upload's name ("" = none) and its text. */
        public String coverPic = "", coverText = "";
        /** The app release on offer; newer than the app's appVersion header = an update. */
        public String appVersion = "1.0", appTitle = "New version", appContent = "";
        public int appForce;
        /** The latest bike firmware; a bike's own is in firmware (a bike not there runs this one). */
        public String bleVersion = "1.0", bleTitle = "New firmware", bleContent = "";
        public int bleForce;
        public final Map<String, String> firmware = new HashMap<String, String>();
        /** Last position a bike reported (imei -> {lat, lng}); wins over its uploaded points. */
        public final Map<String, double[]> positions = new HashMap<String, double[]>();
    }

    private static final Map<State, Home> HOMES = new WeakHashMap<State, Home>();

    static void register(BackendServer s) {
        s.route("/home/v1/data", HomeApi::data);
        s.route("/device/v1/defence/add", c -> defence(c, 1));
        s.route("/device/v1/defence/delete", c -> defence(c, 0));
        s.route("/device/v1/follow/open", c -> follow(c, 1));
        s.route("/device/v1/follow/close", c -> follow(c, 0));
        s.route("/device/v1/location/latest", HomeApi::latest);
        s.route("/app/setting/v1/version/check", HomeApi::versionCheck);
        s.route("/app/setting/v1/bleversion/check", HomeApi::bleVersionCheck);
    }

    public static Home home(State state) {
        synchronized (HOMES) {
            return HOMES.computeIfAbsent(state, k -> new Home());
        }
    }

    static Object data(Call c) {
        State.User u = c.requireUser();
        Home h = home(c.state());
        List<DeviceApi.Device> bikes = DeviceApi.devices(c.state(), u.userId);
        DeviceApi.Device d = bikes.isEmpty() ? null : bikes.get(0);
        double[] today = today(c.state(), u.userId);
        Map<String, Object> data = Json.obj("photo", u.photo,
                "coverPic", h.coverPic.isEmpty() ? "" : c.baseUrl() + "/upload/files/" + h.coverPic,
                "coverText", h.coverText, "distance", String.format(Locale.US, "%.1f", today[0]),
                "timeLen", (long) today[1], "calori", String.valueOf((long) today[2]),
                "deviceNum", bikes.size(), "unreadDevice", MessageApi.unreadDevice(c.state(), u.userId),
                "unreadNotify", MessageApi.unreadNotify(c.state(), u.userId));
        if (d != null) {
            data.putAll(Json.obj("defaultDevice", d.imei, "isUser", 1, "defense", d.defence,
                    "bleAddr", d.bleAddr.replace(":", ""), "bleAuthCode", d.bleAuthCode));
        }
        return c.ok(data);
    }

    /** Today's {km, riding seconds, kcal}: the sum of today's rides (DataApi). */
    static double[] today(State state, String userId) {
        String day = LocalDate.now().toString();
        double[] sum = new double[3];
        for (DataApi.Ride r : DataApi.rides(state, userId)) {
            if (r.date.equals(day)) {
                sum[0] += r.km;
                sum[1] += r.seconds;
                sum[2] += r.kcal;
            }
        }
        return sum;
    }

    /** The user's bike named by imei (the default one when imei is missing). */
    private static DeviceApi.Device bike(Call c) {
        State.User u = c.requireUser();
        String imei = c.param("imei", "");
        DeviceApi.Device d = imei.isEmpty() || "null".equals(imei) ? DeviceApi.defaultDevice(c.state(), u.userId)
                : DeviceApi.device(c.state(), u.userId, imei);
        if (d == null) throw c.fail(Codes.BAD_PARAM, "no such bike: " + imei);
        return d;
    }

    static Object defence(Call c, int on) {
        bike(c).defence = on;
        return c.ok();
    }

    static Object follow(Call c, int on) {
        bike(c).follow = on;
        return c.ok();
    }

    /** BikePoint {lat, lng}: the reported position, else the bike's last uploaded point, else "0", "0". */
    static Object latest(Call c) {
        State.User u = c.requireUser();
        DeviceApi.Device d = bike(c);
        double[] p = home(c.state()).positions.get(d.imei);
        for (BleApi.Spot s : p == null ? BleApi.spots(c.state(), u.userId) : new ArrayList<BleApi.Spot>()) {
            if (s.imei.equals(d.imei)) p = new double[] {s.lat, s.lng};
        }
        return c.ok(Json.obj("lat", String.valueOf(p == null ? 0 : p[0]), "lng", String.valueOf(p == null ? 0 : p[1])));
    }

    /** AppVersion {hasNewVersion, isForce, title, content, url} against the app's appVersion header. */
    static Object versionCheck(Call c) {
        c.requireUser();
        Home h = home(c.state());
        String mine = c.header("appVersion");
        boolean newer = compare(h.appVersion, mine == null ? "0" : mine) > 0;
        return c.ok(Json.obj("hasNewVersion", newer ? 1 : 0, "isForce", newer ? h.appForce : 0,
                "title", newer ? h.appTitle : "", "content", newer ? h.appContent : "",
                "url", newer ? c.baseUrl() + "/download/app-" + h.appVersion + ".apk" : ""));
    }

    /** BleVersionCheck {hasNewVersion, isForce, info {title, content, version, downloadUrl}} for the bike. */
    static Object bleVersionCheck(Call c) {
        DeviceApi.Device d = bike(c);
        Home h = home(c.state());
        boolean newer = compare(h.bleVersion, h.firmware.getOrDefault(d.imei, h.bleVersion)) > 0;
        return c.ok(Json.obj("hasNewVersion", newer ? 1 : 0, "isForce", newer ? h.bleForce : 0,
                "info", newer ? Json.obj("title", h.bleTitle, "content", h.bleContent, "version", h.bleVersion,
                        "downloadUrl", c.baseUrl() + "/firmware/x3-" + h.bleVersion + ".zip") : null));
    }

    /** Dotted versions compared number by number ("1.10" > "1.9"); a non-number part counts 0. */
    static int compare(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(num(x, i), num(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int num(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
