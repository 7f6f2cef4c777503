/*
 * Opens the ride-data screen: on first creation it puts BikeDataByDayFragment, tagged "DAY", into
 * the main content container, and it turns swiping off for this activity.
 */
package com.valrario.globalapp.ui.data;

import android.os.Bundle;

import com.valrario.globalapp.R;
import com.valrario.globalapp.ui.base.BaseActivity;
import com.valrario.globalapp.ui.data.fragment.info.BikeDataByDayFragment;

public class BikeDataActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bike_data_main_layout_activity);

        // After a recreation the page comes back on its own.
        if (savedInstanceState == null) {
            BikeDataByDayFragment dataByDayFragment = new BikeDataByDayFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.bike_data_main_content, dataByDayFragment, "DAY")
                    .commit();
        }
        // Runs on every creation, including after a recreation, unlike the fragment add above.
        setSwipeEnable(false);
    }
}
