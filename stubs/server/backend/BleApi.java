package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * Track points the app read from the bike over BLE (bluedevice/...): each upload carries the
 * device (imei) and a group of points as JSON text, [[version,"timestamp",lat,lng,altitude,speed,
 * mileage,"timezone"],...]. The points are kept per user, in arrival order. Every call needs a
 * session.
 */
public final class BleApi {
    private BleApi() { }

    /** One uploaded track point. */
    public static final class Spot {
        public final String imei, timestamp, timezone;
        public final int version, mileage;
        public final double lat, lng, altitude, speed;

        public Spot(String imei, int version, String timestamp, double lat, double lng, double altitude, double speed,
             int mileage, String timezone) {
            this.imei = imei; this.version = version; this.timestamp = timestamp; this.lat = lat; this.lng = lng;
            this.altitude = altitude; this.speed = speed; this.mileage = mileage; this.timezone = timezone;
        }
    }

    /** Points by state, then by user id. */
    private static final Map<State, Map<String, List<Spot>>> SPOTS = new WeakHashMap<State, Map<String, List<Spot>>>();

    static void register(BackendServer s) {
        s.route("/bluedevice/spot/upload", BleApi::upload);
    }

    /** The points a user has uploaded, oldest first. */
    public static List<Spot> spots(State state, String userId) {
        synchronized (SPOTS) {
            Map<String, List<Spot>> byUser = SPOTS.get(state);
            List<Spot> spots = byUser == null ? null : byUser.get(userId);
            return spots == null ? new ArrayList<Spot>() : new ArrayList<Spot>(spots);
        }
    }

    static Object upload(Call c) {
        State.User u = c.requireUser();
        String imei = c.param("imei", "");
        List<Spot> group = new ArrayList<Spot>();
        try {
            JsonArray rows = JsonParser.parseString(c.required("data")).getAsJsonArray();
            for (JsonElement e : rows) {
                JsonArray r = e.getAsJsonArray();
                if (r.size() != 8) throw c.fail(Codes.BAD_PARAM, "a point has 8 values, not " + r.size());
                group.add(new Spot(imei, r.get(0).getAsInt(), r.get(1).getAsString(), r.get(2).getAsDouble(),
                        r.get(3).getAsDouble(), r.get(4).getAsDouble(), r.get(5).getAsDouble(), r.get(6).getAsInt(),
                        r.get(7).getAsString()));
            }
        } catch (RuntimeException e) {
            if (e instanceof Call.Fail) throw e;
            throw c.fail(Codes.BAD_PARAM, "data is not a list of points: " + e.getMessage());
        }
        add(c.state(), u.userId, group);
        return c.ok();
    }

    /** Stores points of a user as an upload does (tests seed with it). */
    public static void add(State state, String userId, List<Spot> group) {
        synchronized (SPOTS) {
            SPOTS.computeIfAbsent(state, k -> new TreeMap<String, List<Spot>>())
                    .computeIfAbsent(userId, k -> new ArrayList<Spot>()).addAll(group);
        }
    }
}
