/*
 * One test of the month tab: rides this month and two months back give three monthly bars, and
 * tapping a bar puts that month's totals into the chart's header, read through the week test's
 * helpers.
 */
package com.valrario.globalapp.ui.data.fragment.info;

import android.widget.ListView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.ui.data.RideSeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;

/** The month tab. */
@RunWith(RobolectricTestRunner.class)
public class BikeDataByMonthFragmentTest {

    @Test
    public void oneBarAMonthAndATapShowsItsTotals() {
        String user = RideSeed.login();
        LocalDate today = LocalDate.now();
        RideSeed.ride(user, today.atTime(8, 0), 5);
        // Both rides fall in the current month even when today is the 1st, so the header shows
        // 2224 m + 1112 m as 3.3.
        RideSeed.ride(user, today.withDayOfMonth(1).atTime(7, 0), 3);
        RideSeed.ride(user, today.minusMonths(2).atTime(8, 0), 2);
        ListView chart = BikeDataByWeekFragmentTest.openTab(R.id.bike_data_tab_by_month, "MONTH", 3);
        assertEquals("3.3", BikeDataByWeekFragmentTest.text(chart, R.id.data_info_km));

        // Bars run newest first, so index 2 is two months back; its 2-point ride is 556 m over one
        // minute.
        BikeDataByWeekFragmentTest.tapBar(chart, 2);
        assertEquals("0.6", BikeDataByWeekFragmentTest.text(chart, R.id.data_info_km));
        assertEquals("0:01", BikeDataByWeekFragmentTest.text(chart, R.id.data_info_hour));
        assertEquals("17", BikeDataByWeekFragmentTest.text(chart, R.id.data_info_kcal));
    }
}
