package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The users' bikes (device/..., app/setting/v1/save): a bike is bound by its imei (what its QR
 * code carries), one of a user's bikes is the default, and each bike keeps its own state (the
 * BLE address and auth code of its tracker, lock, follow; its firmware version is HomeApi's).
 * Every call needs a session, but the download of the firmware package HomeApi's bleversion/check
 * offers (GET /firmware/x3-<version>.zip, a small zip built here). Other groups read and change
 * the bikes through the static members.
 */
public final class DeviceApi {
    private DeviceApi() { }

    /** One bound bike. */
    public static final class Device {
        public final String imei, bindTime;
        public String nickname, bleAddr, bleAuthCode;
        public int defence, follow;

        Device(String imei) {
            this.imei = imei;
            this.bindTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            this.nickname = "Bike " + imei.substring(Math.max(0, imei.length() - 4));
            StringBuilder addr = new StringBuilder();
            String hex = State.md5(imei).toUpperCase();
            for (int i = 0; i < 12; i += 2) addr.append(i == 0 ? "" : ":").append(hex, i, i + 2);
            this.bleAddr = addr.toString();
            this.bleAuthCode = hex.substring(12, 18);
        }
    }

    /** Bikes by state, then user id, then imei in binding order; the default is the first. */
    private static final Map<State, Map<String, LinkedHashMap<String, Device>>> DEVICES =
            new WeakHashMap<State, Map<String, LinkedHashMap<String, Device>>>();

    static void register(BackendServer s) {
        s.route("/device/v1/list", DeviceApi::list);
        s.route("/device/v1/bind/add", DeviceApi::bindAdd);
        s.route("/app/setting/v1/save", DeviceApi::saveSetting);
        s.route("/device/v1/info", DeviceApi::info);
        s.route("/device/v1/bind/delete", DeviceApi::bindDelete);
        s.route("/blue/version/save", DeviceApi::saveBlueVersion);
        s.route("/firmware/*", DeviceApi::firmware);
    }

    private static LinkedHashMap<String, Device> of(State state, String userId) {
        return DEVICES.computeIfAbsent(state, k -> new LinkedHashMap<String, LinkedHashMap<String, Device>>())
                .computeIfAbsent(userId, k -> new LinkedHashMap<String, Device>());
    }

    /** A user's bikes, the default first. */
    public static List<Device> devices(State state, String userId) {
        synchronized (DEVICES) {
            return new ArrayList<Device>(of(state, userId).values());
        }
    }

    /** The user's bike with that imei, or null. */
    public static Device device(State state, String userId, String imei) {
        synchronized (DEVICES) {
            return of(state, userId).get(imei);
        }
    }

    /** The user's default bike, or null when none is bound. */
    public static Device defaultDevice(State state, String userId) {
        List<Device> all = devices(state, userId);
        return all.isEmpty() ? null : all.get(0);
    }

    /** Binds a bike to a user (a test's seed, or a scanned QR code); the first bike is the default. */
    public static Device bind(State state, State.User user, String imei) {
        synchronized (DEVICES) {
            Device d = of(state, user.userId).computeIfAbsent(imei, Device::new);
            user.process0 = 1;
            return d;
        }
    }

    /** Makes a bound bike the default; false when the user has no such bike. */
    public static boolean makeDefault(State state, String userId, String imei) {
        synchronized (DEVICES) {
            LinkedHashMap<String, Device> mine = of(state, userId);
            Device d = mine.remove(imei);
            if (d == null) return false;
            LinkedHashMap<String, Device> reordered = new LinkedHashMap<String, Device>();
            reordered.put(imei, d);
            reordered.putAll(mine);
            mine.clear();
            mine.putAll(reordered);
            return true;
        }
    }

    private static Map<String, Object> row(Device d, boolean isDefault) {
        return Json.obj("imei", d.imei, "nickname", d.nickname, "bindTime", d.bindTime, "bleAddr",
                d.bleAddr.replace(":", ""), "isDefault", isDefault ? 1 : 0);
    }

    /** The caller's bike named by the imei parameter; fails when there is none. */
    private static Device mine(Call c, State.User u) {
        Device d = device(c.state(), u.userId, c.required("imei"));
        if (d == null) throw c.fail(Codes.BAD_PARAM, "no such bike: " + c.param("imei"));
        return d;
    }

    static Object list(Call c) {
        State.User u = c.requireUser();
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        List<Device> all = devices(c.state(), u.userId);
        for (Device d : all) {
            rows.add(row(d, d == all.get(0)));
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("list", rows);
        page.put("hasNext", 0);
        return c.ok(page);
    }

    static Object bindAdd(Call c) {
        State.User u = c.requireUser();
        String imei = c.required("imei").trim();
        if (!imei.matches("[0-9A-Za-z]{6,20}")) throw c.fail(Codes.BAD_PARAM, "not a bike's code: " + imei);
        bind(c.state(), u, imei);
        return c.ok();
    }

    static Object saveSetting(Call c) {
        State.User u = c.requireUser();
        String imei = c.param("defaultDevice");
        if (imei != null && !makeDefault(c.state(), u.userId, imei)) {
            throw c.fail(Codes.BAD_PARAM, "no such bike: " + imei);
        }
        return c.ok();
    }

    static Object info(Call c) {
        State.User u = c.requireUser();
        Device d = mine(c, u);
        return c.ok(row(d, d == defaultDevice(c.state(), u.userId)));
    }

    static Object bindDelete(Call c) {
        State.User u = c.requireUser();
        String imei = mine(c, u).imei;
        synchronized (DEVICES) {
            of(c.state(), u.userId).remove(imei);  // the next bike left becomes the default
        }
        return c.ok();
    }

    static Object saveBlueVersion(Call c) {
        State.User u = c.requireUser();
        HomeApi.home(c.state()).firmware.put(mine(c, u).imei, c.required("blueVersion"));
        return c.ok();
    }

    /** The offered firmware's package: a zip of the DFU manifest, init packet and an image made from the version. */
    static Object firmware(Call c) throws IOException {
        String version = HomeApi.home(c.state()).bleVersion;
        if (!c.path().equals("/firmware/x3-" + version + ".zip")) {
            return Reply.raw(404, "text/plain; charset=UTF-8", "not found\n".getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(Json.write(Json.obj("manifest", Json.obj("application",
                    Json.obj("bin_file", "app.bin", "dat_file", "app.dat")))).getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("app.dat"));
            zip.write(State.md5(version).getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("app.bin"));
            for (int i = 0; i < 64; i++) zip.write(State.md5(version + i).getBytes(StandardCharsets.UTF_8));
        }
        return Reply.raw(200, "application/zip", bytes.toByteArray());
    }
}
