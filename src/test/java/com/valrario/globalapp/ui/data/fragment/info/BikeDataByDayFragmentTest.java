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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;

/** D1: ride data day by day. */
@RunWith(RobolectricTestRunner.class)
public class BikeDataByDayFragmentTest {

    @Test
    public void todayShowsTheUploadedRidesAndPagingBackReachesEarlierDays() {
        String user = RideSeed.login();
        LocalDate today = LocalDate.now();
        RideSeed.ride(user, today.atTime(8, 0), 5);
        RideSeed.ride(user, today.atTime(8, 20), 3);
        for (int d = 1; d <= 12; d++) {
            RideSeed.ride(user, today.minusDays(d).atTime(18, 0), 2);
        }
        BikeDataActivity activity = Robolectric.buildActivity(BikeDataActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.bike_data_pager);
        TestSupport.waitFor(() -> pager.getAdapter().getCount() == 11);
        assertEquals(10, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.today), title(activity));

        View page = page(activity, today.toString());
        assertEquals("3.3", text(page, R.id.data_info_km));
        assertEquals("0:06", text(page, R.id.data_info_hour));
        assertEquals("100", text(page, R.id.data_info_kcal));
        ListView list = (ListView) page.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("08:00-08:04", text(row, R.id.bike_data_day_segment_time));
        assertEquals("2.2", text(row, R.id.bike_data_day_segment_km));
        assertEquals("67", text(row, R.id.bike_data_day_segment_kcal));

        pager.setCurrentItem(0);
        TestSupport.waitFor(() -> pager.getAdapter().getCount() == 13);
        pager.setCurrentItem(0);
        TestSupport.waitFor(() -> page(activity, today.minusDays(12).toString()) != null);
        assertEquals("0.6", text(page(activity, today.minusDays(12).toString()), R.id.data_info_km));
    }

    private static String title(BikeDataActivity activity) {
        ViewGroup title = (ViewGroup) activity.findViewById(R.id.top_title_view);
        return ((TextView) ((ViewGroup) title.getChildAt(1)).getChildAt(0)).getText().toString();
    }

    private static View page(BikeDataActivity activity, String date) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BikeDataByDayDetailFragment && f.getView() != null
                    && date.equals(((BikeData) f.getArguments().getSerializable("data")).getDate())) {
                return f.getView();
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
