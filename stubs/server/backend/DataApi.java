package backend;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Function;

/**
 * Ride data (data/...), computed from the track points each user uploaded ({@link BleApi#spots}):
 * the points, ordered by time, split into rides wherever a pause is longer than five minutes;
 * a ride's distance sums the great-circle steps between its points, its calories are
 * {@link #KCAL_PER_KM} a km. Days, weeks (Monday to Sunday) and months sum the rides starting in
 * them. Distances are km text, ride times seconds, calories kcal text, dates "yyyy-MM-dd", times
 * "HH:mm:ss" (the points' own local times). Every call needs a session.
 */
public final class DataApi {
    private DataApi() { }

    static final long PAUSE_SECONDS = 5 * 60;
    static final int KCAL_PER_KM = 30;

    /** One ride: its key ("date startTime"), day, times, distance, calories and points. */
    public static final class Ride {
        public final String key, date, startTime, endTime;
        public final double km;
        public final int kcal;
        public final long seconds;
        public final List<BleApi.Spot> points;

        Ride(List<BleApi.Spot> points) {
            LocalDateTime start = time(points.get(0)), end = time(points.get(points.size() - 1));
            double km = 0;
            for (int i = 1; i < points.size(); i++) km += distance(points.get(i - 1), points.get(i));
            this.date = start.toLocalDate().toString();
            this.startTime = start.toLocalTime().withNano(0).format(HMS);
            this.endTime = end.toLocalTime().withNano(0).format(HMS);
            this.key = date + " " + startTime;
            this.km = km; this.kcal = (int) Math.round(km * KCAL_PER_KM); this.points = points;
            this.seconds = ChronoUnit.SECONDS.between(start, end);
        }
    }

    private static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");

    static void register(BackendServer s) {
        s.route("/data/v2/today", DataApi::today);
        s.route("/data/v2/day/down/n", DataApi::dayDownN);
        s.route("/data/v2/week/down/n", DataApi::weekDownN);
        s.route("/data/v1/month/up/n", DataApi::monthUpN);
        s.route("/data/v2/one/spots", DataApi::spots);
    }

    /** A user's rides, oldest first; points whose timestamp is not "yyyy-MM-dd HH:mm:ss" are left out. */
    public static List<Ride> rides(State state, String userId) {
        List<BleApi.Spot> spots = new ArrayList<BleApi.Spot>();
        for (BleApi.Spot s : BleApi.spots(state, userId)) if (time(s) != null) spots.add(s);
        spots.sort(Comparator.comparing(DataApi::time));
        List<Ride> rides = new ArrayList<Ride>();
        int from = 0;
        for (int i = 1; i <= spots.size(); i++) {
            if (i == spots.size() || ChronoUnit.SECONDS.between(time(spots.get(i - 1)), time(spots.get(i))) > PAUSE_SECONDS) {
                rides.add(new Ride(spots.subList(from, i)));
                from = i;
            }
        }
        return rides;
    }

    private static LocalDateTime time(BleApi.Spot s) {
        try {
            return LocalDateTime.parse(s.timestamp.trim().replace(' ', 'T'));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Haversine distance in km. */
    private static double distance(BleApi.Spot a, BleApi.Spot b) {
        double dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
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
                for (BleApi.Spot p : r.points) points.add(Json.obj("lat", p.lat, "lng", p.lng));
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
                    km += r.km; seconds += r.seconds; kcal += r.kcal;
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
            km += r.km; seconds += r.seconds; kcal += r.kcal;
            double hours = r.seconds / 3600.0;
            list.add(Json.obj("key", r.key, "startTime", r.startTime, "endTime", r.endTime, "distance", km(r.km),
                    "avgSpeed", km(hours > 0 ? r.km / hours : 0), "calori", String.valueOf(r.kcal),
                    "timeLen", r.seconds));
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
