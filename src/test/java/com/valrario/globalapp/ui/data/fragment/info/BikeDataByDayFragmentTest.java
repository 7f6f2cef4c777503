/*
 * Robolectric tests of the day-by-day ride screen. Each test seeds a fresh logged-in user with
 * rides through RideSeed, builds BikeDataActivity against the test backend and reads the pages of
 * the pager hosted by the "DAY" fragment. Loading is asynchronous, so each step waits with
 * TestSupport.waitFor on the page count or on a page's fragment before it asserts. The page helper
 * finds a day's page by the date in its detail fragment's arguments. One test checks a text-size
 * setter on its own, without the activity.
 */
package com.valrario.globalapp.ui.data.fragment.info;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.transport.http.model.response.bike.data.BikeData;
import com.valrario.globalapp.ui.data.BikeDataActivity;
import com.valrario.globalapp.ui.data.RideSeed;
import com.valrario.globalapp.ui.data.fragment.info.detail.BikeDataByDayDetailFragment;
import com.valrario.globalapp.ui.data.view.BikeDataInfoLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;

/** Ride data day by day. */
@RunWith(RobolectricTestRunner.class)
public class BikeDataByDayFragmentTest {

    @Test
    public void todayShowsTheUploadedRidesAndPagingBackReachesEarlierDays() {
        String user = RideSeed.login();
        LocalDate today = LocalDate.now();
        // The 5-point ride spans 4 minutes and 556 * 4 = 2224 m, and the 3-point ride spans 2
        // minutes and 1112 m, so today's page should total 3.3 km and 0:06.
        RideSeed.ride(user, today.atTime(8, 0), 5);
        RideSeed.ride(user, today.atTime(8, 20), 3);
        // Twelve earlier days with one 2-point ride each make 13 days with rides, more than the
        // first load shows.
        for (int d = 1; d <= 12; d++) {
            RideSeed.ride(user, today.minusDays(d).atTime(18, 0), 2);
        }
        BikeDataActivity activity = Robolectric.buildActivity(BikeDataActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.bike_data_pager);
        // The first load holds 11 pages, and today is the last of them, at index 10.
        TestSupport.waitFor(() -> pager.getAdapter().getCount() == 11);
        assertEquals(10, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.today), title(activity));

        View page = page(activity, today.toString());
        assertEquals("3.3", text(page, R.id.data_info_km));
        assertEquals("0:06", text(page, R.id.data_info_hour));
        assertEquals("100", text(page, R.id.data_info_kcal));
        ListView list = (ListView) page.findViewById(R.id.listview);
        // Only rows between the list's header and footer views are segments, one for each uploaded
        // ride.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The first segment is the 08:00 ride: its 5 points, one a minute, end at 08:04 and cover
        // 2224 m, shown as 2.2.
        assertEquals("08:00-08:04", text(row, R.id.bike_data_day_segment_time));
        assertEquals("2.2", text(row, R.id.bike_data_day_segment_km));
        assertEquals("67", text(row, R.id.bike_data_day_segment_kcal));

        // Paging to the first page pulls in the older days and brings the count to 13. Index 0 is
        // set again after that growth so the view lands on the earliest day, twelve days back.
        pager.setCurrentItem(0);
        TestSupport.waitFor(() -> pager.getAdapter().getCount() == 13);
        pager.setCurrentItem(0);
        TestSupport.waitFor(() -> page(activity, today.minusDays(12).toString()) != null);
        // The earliest day's 2-point ride covers 556 m, shown as 0.6.
        assertEquals("0.6", text(page(activity, today.minusDays(12).toString()), R.id.data_info_km));
    }

    @Test
    public void returningToTheFirstPageWhileOlderDaysLoadFetchesThemOnce() throws InterruptedException {
        String user = RideSeed.login();
        LocalDate today = LocalDate.now();
        for (int d = 0; d <= 12; d++) {
            RideSeed.ride(user, today.minusDays(d).atTime(18, 0), 2);
        }
        BikeDataActivity activity = Robolectric.buildActivity(BikeDataActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.bike_data_pager);
        TestSupport.waitFor(() -> pager.getAdapter().getCount() == 11);
        pager.setCurrentItem(0);
        // The moves 0, 1, 0 reach the first page twice while the older days may still be loading.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        TestSupport.waitFor(() -> pager.getAdapter().getCount() >= 13);
        // The sleep and the idle give a second fetch time to land; a count above 13 would mean the
        // older days were added twice.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(13, pager.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aCalorieTextSizeFromADimensionIsTakenInPixels() {
        // The xhdpi qualifier fixes the density, so the expected 128 pixels do not depend on the
        // host; the 0.5 tolerance covers rounding.
        BikeDataInfoLayout layout = new BikeDataInfoLayout(RuntimeEnvironment.getApplication(), null);
        layout.setKCalValueSize(R.dimen.head_size_rank_header);
        assertEquals(128f, ((TextView) layout.findViewById(R.id.data_info_kcal)).getTextSize(), 0.5f);
    }

    /** After a rotation the day data is shown once, and today's page still shows its rides. */
    @Test
    public void afterARotationTheDayDataIsShownOnce() {
        RideSeed.ride(RideSeed.login(), LocalDate.now().atTime(8, 0), 5);
        ActivityController<BikeDataActivity> data = Robolectric.buildActivity(BikeDataActivity.class).setup();
        data.recreate();
        // A single child in the main content after recreate means the recreated activity did not
        // add a second copy of the day view.
        assertEquals(1, ((ViewGroup) data.get().findViewById(R.id.bike_data_main_content)).getChildCount());
        TestSupport.waitFor(() -> page(data.get(), LocalDate.now().toString()) != null);
        assertEquals("2.2", text(page(data.get(), LocalDate.now().toString()), R.id.data_info_km));
    }

    private static String title(BikeDataActivity activity) {
        ViewGroup title = (ViewGroup) activity.findViewById(R.id.top_title_view);
        // The title text is the first child of the title bar's second child.
        return ((TextView) ((ViewGroup) title.getChildAt(1)).getChildAt(0)).getText().toString();
    }

    /** The shown page of that day in the day screen's pager. */
    private static View page(BikeDataActivity activity, String date) {
        // A page is matched by its date: LocalDate.toString gives yyyy-MM-dd, which is compared
        // with the date of the BikeData passed under DATA_EXTRA. Fragments without a view are
        // skipped, so a null result means the page is not built yet, and the waits rely on that.
        Fragment day = activity.getSupportFragmentManager().findFragmentByTag("DAY");
        for (Fragment f : day.getChildFragmentManager().getFragments()) {
            if (f instanceof BikeDataByDayDetailFragment && f.getView() != null
                    && date.equals(((BikeData) f.getArguments().getSerializable(BikeDataByDayFragment.DATA_EXTRA)).getDate())) {
                return f.getView();
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
