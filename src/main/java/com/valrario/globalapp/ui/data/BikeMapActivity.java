/*
 * Shows the bike map by adding BikeMapFragment to its layout container on first creation only,
 * then turns swiping off for this activity on every creation.
 */
package com.valrario.globalapp.ui.data;

import android.os.Bundle;

import com.valrario.globalapp.R;
import com.valrario.globalapp.ui.base.BaseActivity;
import com.valrario.globalapp.ui.data.fragment.warning.BikeMapFragment;

public class BikeMapActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bike_data_map_layout_activity);

        // After a recreation the page comes back on its own.
        if (savedInstanceState == null) {
            BikeMapFragment fragment = new BikeMapFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.bike_data_map_layout, fragment)
                    .commit();
        }
        setSwipeEnable(false);
    }
}
