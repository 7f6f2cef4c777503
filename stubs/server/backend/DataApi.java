package backend;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.function.Function;

/**
 * Ride data (data/...): each user's rides, seeded by {@link #addRide}; days, weeks (Monday to
 * Sunday) and months are summed from them. Distances are km text, ride times seconds, calories
 * kcal text, dates "yyyy-MM-dd", times "HH:mm:ss". Every call needs a session.
 */
public final class DataApi {
    private DataApi() { }

    /** One ride: its key, day, times, distance, calories and track (lat, lng pairs). */
    public static final class Ride {
        public final String key, date, startTime, endTime;
        public final double km;
        public final int kcal;
        public final List<double[]> points;

        Ride(String key, String date, String startTime, String endTime, double km, int kcal, List<double[]> points) {
            this.key = key; this.date = date; this.startTime = startTime; this.endTime = endTime;
            this.km = km; this.kcal = kcal; this.points = points;
        }

        long seconds() {
            return Math.max(0, ChronoUnit.SECONDS.between(LocalTime.parse(startTime), LocalTime.parse(endTime)));
        }
    }

    /** Rides by state, then by user id, then ordered by date and start. */
    private static final Map<State, Map<String, List<Ride>>> RIDES = new WeakHashMap<State, Map<String, List<Ride>>>();

    static void register(BackendServer s) {
        s.route("/data/v2/today", DataApi::today);
        s.route("/data/v2/day/down/n", DataApi::dayDownN);
        s.route("/data/v2/week/down/n", DataApi::weekDownN);
        s.route("/data/v1/month/up/n", DataApi::monthUpN);
        s.route("/data/v2/one/spots", DataApi::spots);
    }

    /** Adds a ride of a user; returns its key (what the app sends back as startTime for its track). */
    public static String addRide(State state, String userId, String date, String startTime, String endTime,
                                 double km, int kcal, List<double[]> points) {
        synchronized (RIDES) {
            List<Ride> rides = RIDES.computeIfAbsent(state, k -> new TreeMap<String, List<Ride>>())
                    .computeIfAbsent(userId, k -> new ArrayList<Ride>());
            String key = date + " " + startTime;
            rides.add(new Ride(key, LocalDate.parse(date).toString(), startTime, endTime, km, kcal,
                    points == null ? new ArrayList<double[]>() : new ArrayList<double[]>(points)));
            rides.sort((a, b) -> a.key.compareTo(b.key));
            return key;
        }
    }

    public static List<Ride> rides(State state, String userId) {
        synchronized (RIDES) {
            Map<String, List<Ride>> byUser = RIDES.get(state);
            List<Ride> rides = byUser == null ? null : byUser.get(userId);
            return rides == null ? new ArrayList<Ride>() : new ArrayList<Ride>(rides);
        }
    }

    static Object today(Call c) {
        State.User u = c.requireUser();
        return c.ok(day(rides(c.state(), u.userId), LocalDate.now()));
    }

    /** The num days with rides before date, newest first. */
    static Object dayDownN(Call c) {
        State.User u = c.requireUser();
        LocalDate before = date(c, c.required("date"));
        int num = num(c);
        List<Ride> rides = rides(c.state(), u.userId);
        TreeSet<LocalDate> dates = new TreeSet<LocalDate>(Collections.reverseOrder());
        for (Ride r : rides) {
            LocalDate d = LocalDate.parse(r.date);
            if (d.isBefore(before)) dates.add(d);
        }
        List<Object> days = new ArrayList<Object>();
        for (LocalDate d : dates) {
            if (days.size() >= num) break;
            days.add(day(rides, d));
        }
        return c.ok(Json.obj("list", days));
    }

    /** The num weeks up to the one holding date, newest first, back to the week of the first ride. */
    static Object weekDownN(Call c) {
        return periods(c, d -> d.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)), 7);
    }

    /** The num months up to the one holding date, newest first, back to the month of the first ride. */
    static Object monthUpN(Call c) {
        return periods(c, d -> d.withDayOfMonth(1), 0);
    }

    /** The track of one ride: list of {lat, lng}. */
    static Object spots(Call c) {
        State.User u = c.requireUser();
        String key = c.required("startTime");
        for (Ride r : rides(c.state(), u.userId)) {
            if (r.key.equals(key)) {
                List<Object> points = new ArrayList<Object>();
                for (double[] p : r.points) points.add(Json.obj("lat", p[0], "lng", p[1]));
                return c.ok(Json.obj("list", points));
            }
        }
        throw c.fail(Codes.BAD_PARAM, "no ride " + key);
    }

    /** weekDays 7 = weeks starting at startOf; 0 = calendar months. */
    private static Object periods(Call c, Function<LocalDate, LocalDate> startOf, int weekDays) {
        State.User u = c.requireUser();
        LocalDate at = date(c, c.required("date"));
        int num = num(c);
        List<Ride> rides = rides(c.state(), u.userId);
        LocalDate first = rides.isEmpty() ? startOf.apply(at) : startOf.apply(LocalDate.parse(rides.get(0).date));
        List<Object> list = new ArrayList<Object>();
        for (LocalDate start = startOf.apply(at); list.size() < num && !start.isBefore(first);
             start = weekDays > 0 ? start.minusDays(weekDays) : start.minusMonths(1)) {
            LocalDate end = weekDays > 0 ? start.plusDays(weekDays - 1) : start.plusMonths(1).minusDays(1);
            double km = 0; long seconds = 0; int kcal = 0;
            for (Ride r : rides) {
                LocalDate d = LocalDate.parse(r.date);
                if (!d.isBefore(start) && !d.isAfter(end)) {
                    km += r.km; seconds += r.seconds(); kcal += r.kcal;
                }
            }
            list.add(Json.obj("start", start.toString(), "end", end.toString(), "distance", km(km),
                    "timeLen", seconds, "calori", String.valueOf(kcal)));
        }
        return c.ok(Json.obj("list", list));
    }

    /** BikeData of one day: date, info {distance, timeLen, calori}, list of rides. */
    private static Map<String, Object> day(List<Ride> rides, LocalDate date) {
        double km = 0; long seconds = 0; int kcal = 0;
        List<Object> list = new ArrayList<Object>();
        for (Ride r : rides) {
            if (!r.date.equals(date.toString())) continue;
            km += r.km; seconds += r.seconds(); kcal += r.kcal;
            double hours = r.seconds() / 3600.0;
            list.add(Json.obj("key", r.key, "startTime", r.startTime, "endTime", r.endTime, "distance", km(r.km),
                    "avgSpeed", km(hours > 0 ? r.km / hours : 0), "calori", String.valueOf(r.kcal),
                    "timeLen", r.seconds()));
        }
        return Json.obj("date", date.toString(), "info",
                Json.obj("distance", km(km), "timeLen", seconds, "calori", String.valueOf(kcal)), "list", list);
    }

    private static String km(double km) {
        return String.format(Locale.US, "%.1f", km);
    }

    private static LocalDate date(Call c, String text) {
        try {
            return LocalDate.parse(text.trim().substring(0, Math.min(10, text.trim().length())));
        } catch (RuntimeException e) {
            throw c.fail(Codes.BAD_PARAM, "date must be yyyy-MM-dd: " + text);
        }
    }

    private static int num(Call c) {
        try {
            return Math.max(0, Integer.parseInt(c.param("num", "10")));
        } catch (NumberFormatException e) {
            throw c.fail(Codes.BAD_PARAM, "num must be a number");
        }
    }
}
