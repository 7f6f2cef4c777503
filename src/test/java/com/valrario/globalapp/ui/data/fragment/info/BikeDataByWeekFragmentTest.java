/*
 * Tests the week tab and holds the helpers that the month and share tests reuse. openTab builds
 * BikeDataActivity, switches tabs and waits for the bars, tapBar clicks a bar, and text reads the
 * totals header. Bars start at the current week and run back to the week of the first ride, so
 * rides now, one week ago and three weeks ago give four bars, one of them empty.
 */
package com.valrario.globalapp.ui.data.fragment.info;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.TestSupport;
import com.valrario.globalapp.transport.http.model.response.bike.data.BikeTotalInfo;
import com.valrario.globalapp.ui.data.BikeDataActivity;
import com.valrario.globalapp.ui.data.RideSeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;

/** The week tab. */
@RunWith(RobolectricTestRunner.class)
public class BikeDataByWeekFragmentTest {

    @Test
    public void oneBarAWeekBackToTheFirstRideAndATapShowsItsTotals() {
        String user = RideSeed.login();
        LocalDate today = LocalDate.now();
        RideSeed.ride(user, today.atTime(8, 0), 5);
        RideSeed.ride(user, today.minusWeeks(1).atTime(8, 0), 3);
        RideSeed.ride(user, today.minusWeeks(3).atTime(8, 0), 2);
        ListView chart = openTab(R.id.bike_data_tab_by_week, "WEEK", 4);
        // The header starts on the current week, which holds only today's 2224 m ride.
        assertEquals("2.2", text(chart, R.id.data_info_km));

        // Index 1 is last week: 3 points, 1112 m over 2 minutes.
        tapBar(chart, 1);
        assertEquals("1.1", text(chart, R.id.data_info_km));
        assertEquals("0:02", text(chart, R.id.data_info_hour));
        assertEquals("33", text(chart, R.id.data_info_kcal));
        BikeTotalInfo week = (BikeTotalInfo) chart.getItemAtPosition(chart.getHeaderViewsCount() + 1);
        // Each bar's item is a BikeTotalInfo, and its start is the Monday of its week.
        assertEquals(today.minusWeeks(1).with(DayOfWeek.MONDAY).toString(), week.getStart());
    }

    /** Opens the data screen, switches to a tab and waits for its bars; returns the chart list. */
    public static ListView openTab(int tabId, String tag, int bars) {
        BikeDataActivity activity = Robolectric.buildActivity(BikeDataActivity.class).setup().get();
        // The tab is clicked only after the "DAY" fragment, the screen's first tab, has resumed.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("DAY").isResumed());
        activity.findViewById(tabId).performClick();
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        ListView chart = (ListView) activity.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.listview);
        // Bars are counted without the list's header and footer views.
        TestSupport.waitFor(() -> chart.getCount() - chart.getHeaderViewsCount() - chart.getFooterViewsCount() == bars);
        return chart;
    }

    static void tapBar(ListView chart, int index) {
        int position = chart.getHeaderViewsCount() + index;
        // The same number serves as both the adapter position and the row id of the click.
        chart.performItemClick(chart.getAdapter().getView(position, null, chart), position, position);
    }

    /** A text of the chart's header (the selected period's totals). */
    static String text(ListView chart, int id) {
        // The header is built anew at adapter position 1, so it reflects the current selection.
        View header = chart.getAdapter().getView(1, null, chart);
        return ((TextView) header.findViewById(id)).getText().toString();
    }
}
