/*
 * Tests the friends ranking screen, where RankFragmentParent hosts three child pages tagged day,
 * month and total, each with a header showing the signed-in user's own line and a paged list of
 * FriendBean rows. Rides are seeded on the test backend, and RankApi.ranking recomputes the
 * expected ranking from the same state with a day predicate, so each header's distance and rank
 * are compared against that result. Tab clicks hide the previous page rather than removing it,
 * which the tests check after each switch. A separate test checks that ProfileDetailDao keeps
 * fields inherited by a saved object per day slot, and the last test recreates the activity to
 * check that the ranking page is not duplicated.
 */
package com.valrario.globalapp.ui.user.friends.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.application.UserSession;
import com.valrario.globalapp.persistence.sharedpref.user.ProfileDetailDao;
import com.valrario.globalapp.transport.http.model.response.user.friends.FriendBean;
import com.valrario.globalapp.ui.data.RideSeed;
import com.valrario.globalapp.ui.launcher.LauncherFlow;
import com.valrario.globalapp.ui.main.MainActivity;
import com.valrario.globalapp.ui.user.UserInfoFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import backend.DeviceApi;
import backend.RankApi;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The friends ranking, today / month / total, from the riders the stand-in knows. */
@RunWith(RobolectricTestRunner.class)
public class RankFragmentNewTest {

    private static String text(Fragment f, int id) {
        // Throws if the fragment has no view yet, so callers wait for the page before reading.
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /**
     * Keeps only FriendBean items and skips any other items the adapter holds, so index 0 is the
     * first ranked rider.
     */
    private static List<FriendBean> rows(Fragment f) {
        ListAdapter adapter = ((ListView) f.getView().findViewById(R.id.listview)).getAdapter();
        List<FriendBean> rows = new ArrayList<FriendBean>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof FriendBean) rows.add((FriendBean) adapter.getItem(i));
        }
        return rows;
    }

    /** The child page of that tag once its header shows the user's own line. */
    private static Fragment page(MainActivity main, String tag, String nickname) {
        // The cast requires the top fragment to already be RankFragmentParent; the wait then polls
        // until the tagged child exists, has a view, and its header shows the nickname, which
        // marks the header as loaded.
        RankFragmentParent parent = (RankFragmentParent) UserInfoFragmentTest.top(main);
        TestSupport.waitFor(() -> {
            Fragment f = parent.getChildFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null && nickname.equals(text(f, R.id.nick_textview));
        });
        return parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The header's distance and rank match the stand-in's ranking of those days. */
    private static void assertOwnLine(Fragment f, String userId, Predicate<LocalDate> days) {
        // The user's row is matched by converting userId to an Integer, so ids must be numeric and
        // compare equal to the map's values.
        List<Map<String, Object>> all = RankApi.ranking(TestSupport.backend().state(), days);
        for (Map<String, Object> row : all) {
            if (row.get("userId").equals(Integer.valueOf(userId))) {
                // Distance is compared as the float's string, e.g. a Double 13.0 must appear as
                // "13.0".
                assertEquals(String.valueOf(((Double) row.get("distance")).floatValue()), text(f, R.id.distance_textview));
                assertEquals(String.valueOf(row.get("rank")), text(f, R.id.rank_textview));
            }
        }
        // The first list row must be the ranking's leader; an empty ranking would throw here.
        assertEquals(all.get(0).get("nickname"), rows(f).get(0).getNickname());
    }

    @Test
    public void theRankBlockOpensTodaysRankingThenMonthAndTotalWithPaging() {
        State state = TestSupport.backend().state();
        // Each of eleven friends rides once today with a distinct amount, 2 through 12, so
        // together with the user there are more than ten riders and a second page exists.
        for (int i = 0; i < 11; i++) {
            String id = RideSeed.login();
            state.user(id).nickname = "Friend " + i;
            RideSeed.ride(id, LocalDate.now().atTime(6, 0), 2 + i);
        }
        MainActivity main = UserInfoFragmentTest.home("13600000002", "Rider Two");
        String me = UserSession.getInstance().getUserId();
        // The user's three rides fall today, on the first of this month and a year ago, so the
        // day, month and total pages cover different ride sets, except on the first of a month
        // when the first two fall on the same day.
        RideSeed.ride(me, LocalDate.now().atTime(7, 0), 8);
        RideSeed.ride(me, LocalDate.now().withDayOfMonth(1).atTime(5, 0), 5);
        RideSeed.ride(me, LocalDate.now().minusYears(1).atTime(5, 0), 30);

        UserInfoFragmentTest.click(main, R.id.userrank_lyt);
        Fragment today = page(main, RankFragmentParent.DAY_RANK, "Rider Two");
        assertOwnLine(today, me, d -> d.equals(LocalDate.now()));
        List<FriendBean> first = rows(today);
        // The first page holds ten rows in descending distance.
        assertEquals(10, first.size());
        for (int i = 1; i < first.size(); i++) assertTrue(first.get(i - 1).getDistance() >= first.get(i).getDistance());

        // The footer click loads the next page; the list must grow to the all-time rider count
        // capped at 20, e.g. 12 riders gives 12 rows.
        today.getView().findViewById(R.id.xlistview_footer_content).performClick();
        int all = RankApi.ranking(state, d -> true).size();
        TestSupport.waitFor(() -> rows(today).size() == Math.min(20, all));

        today.getView().findViewById(R.id.month_rank).performClick();
        ShadowLooper.idleMainLooper();
        Fragment month = page(main, RankFragmentParent.MONTH_RANK, "Rider Two");
        assertTrue(month.isVisible() && today.isHidden());
        // The month predicate matches any day of the current month by comparing first-of-month
        // dates.
        assertOwnLine(month, me, d -> d.withDayOfMonth(1).equals(LocalDate.now().withDayOfMonth(1)));

        month.getView().findViewById(R.id.total_rank).performClick();
        ShadowLooper.idleMainLooper();
        Fragment total = page(main, RankFragmentParent.TOTAL_RANK, "Rider Two");
        assertTrue(total.isVisible() && month.isHidden());
        assertOwnLine(total, me, d -> true);
        assertEquals(View.VISIBLE, total.getView().findViewById(R.id.tips_textview).getVisibility());
    }

    static class Line {
        String nickname;
    }

    /**
     * Saving a DayLine checks that the nickname it inherits from Line is stored along with its own
     * field.
     */
    static class DayLine extends Line {
        String rank;
    }

    @Test
    public void inheritedFieldsOfARankLineAreKeptPerDayToo() throws Exception {
        ProfileDetailDao dao = ProfileDetailDao.getInstance(RuntimeEnvironment.getApplication());
        for (int day = 0; day < 2; day++) {
            DayLine line = new DayLine();
            line.nickname = "Rider " + day;
            line.rank = String.valueOf(day + 1);
            // Each line is saved under its own day key, 0 and 1; reading both back must return
            // each slot's own nickname, so neither overwrites the other.
            dao.dataSave(line, day);
        }
        assertEquals("Rider 0", dao.getUserData(0).nickname);
        assertEquals("Rider 1", dao.getUserData(1).nickname);
    }

    /** After a rotation the ranking keeps one today page, and its tabs still switch. */
    @Test
    public void afterARotationTheRankingKeepsOneTodayPageWhoseTabsStillSwitch() {
        // The user is created directly with both process fields set to 1 and a bound device, then
        // MainActivity starts from the intent the login flow launches next.
        State.User user = LauncherFlow.user("13600000003", "secret1");
        user.nickname = "Rider Three";
        user.process1 = 1;
        user.process2 = 1;
        DeviceApi.bind(TestSupport.backend().state(), user, "8613600000003");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                shadowOf(LauncherFlow.login("13600000003", "secret1")).getNextStartedActivity()).setup();
        UserInfoFragmentTest.click(home.get(), R.id.userrank_lyt);
        page(home.get(), RankFragmentParent.DAY_RANK, "Rider Three");

        // recreate() simulates a configuration change; layout_body must then hold one child, so
        // the restored parent adds no second day page, and the month tab must still switch and
        // hide today's page.
        home.recreate();
        Fragment today = page(home.get(), RankFragmentParent.DAY_RANK, "Rider Three");
        assertEquals(1, ((ViewGroup) UserInfoFragmentTest.top(home.get()).getView().findViewById(R.id.layout_body)).getChildCount());
        today.getView().findViewById(R.id.month_rank).performClick();
        ShadowLooper.idleMainLooper();
        Fragment month = page(home.get(), RankFragmentParent.MONTH_RANK, "Rider Three");
        assertTrue(month.isVisible() && today.isHidden());
    }
}
