package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Distance rankings (friend/v1/rank/distance/{today,month,total}) of every user the stand-in
 * knows, from the km of their rides ({@link DataApi#rides}, i.e. their uploaded points) started
 * today, this month or ever; longest first (ties by user id), 10 a page from "start", with the
 * caller's own line (info) and the leader's km rounded up as the bar limit (rankLimit). Needs a
 * session.
 */
public final class RankApi {
    private RankApi() { }

    static final int PAGE = 10;

    static void register(BackendServer s) {
        s.route("/friend/v1/rank/distance/today", c -> rank(c, d -> d.equals(LocalDate.now())));
        s.route("/friend/v1/rank/distance/month", c -> rank(c, d -> d.withDayOfMonth(1).equals(LocalDate.now().withDayOfMonth(1))));
        s.route("/friend/v1/rank/distance/total", c -> rank(c, d -> true));
    }

    /** Rows {userId, nickname, photo, distance, rank} of all users for rides on the days that match, ranked. */
    public static List<Map<String, Object>> ranking(State state, Predicate<LocalDate> days) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (State.User u : state.users()) {
            double km = 0;
            for (DataApi.Ride r : DataApi.rides(state, u.userId)) if (days.test(LocalDate.parse(r.date))) km += r.km;
            rows.add(Json.obj("userId", Integer.valueOf(u.userId), "nickname", u.nickname, "photo", u.photo,
                    "distance", Math.round(km * 10) / 10.0));
        }
        rows.sort((a, b) -> {
            int byKm = Double.compare((Double) b.get("distance"), (Double) a.get("distance"));
            return byKm != 0 ? byKm : Integer.compare((Integer) a.get("userId"), (Integer) b.get("userId"));
        });
        for (int i = 0; i < rows.size(); i++) rows.get(i).put("rank", i + 1);
        return rows;
    }

    static Object rank(Call c, Predicate<LocalDate> days) {
        State.User me = c.requireUser();
        int start;
        try {
            start = Math.max(0, Integer.parseInt(c.param("start", "0")));
        } catch (NumberFormatException e) {
            throw c.fail(Codes.BAD_PARAM, "start must be a number");
        }
        List<Map<String, Object>> all = ranking(c.state(), days);
        Map<String, Object> mine = null;
        for (Map<String, Object> row : all) if (row.get("userId").equals(Integer.valueOf(me.userId))) mine = row;
        int place = (Integer) mine.get("rank"), behind = all.size() - place;
        String tips = c.param("language", "").startsWith("zh") ? "第" + place + "名，领先" + behind + "位骑友"
                : "No. " + place + " of " + all.size() + ", ahead of " + behind;
        Map<String, Object> info = Json.obj("userId", mine.get("userId"), "nickname", me.nickname, "photo", me.photo,
                "distance", mine.get("distance"), "rank", String.valueOf(place), "rankTips", tips);
        double top = all.isEmpty() ? 0 : (Double) all.get(0).get("distance");
        return c.ok(Json.obj("list", new ArrayList<Object>(all.subList(Math.min(start, all.size()), Math.min(start + PAGE, all.size()))),
                "hasNext", start + PAGE < all.size() ? 1 : 0, "rankLimit", (int) Math.ceil(top), "info", info));
    }
}
