/*
 * Hosts a DeviceDetailFragment in R.id.layout_body and passes on the launching intent's "imei"
 * extra as a fragment argument when that extra is non-empty.
 */
package com.valrario.globalapp.ui.device;

import android.os.Bundle;
import android.text.TextUtils;

import com.valrario.globalapp.R;
import com.valrario.globalapp.ui.base.BaseActivity;

public class DeviceDetailActivity  extends BaseActivity {

    public static final String IMEI = "imei";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_layout_activity);

        // After a recreation the page comes back on its own.
        if (savedInstanceState == null) {
            DeviceDetailFragment fragment = new DeviceDetailFragment();

            Bundle args = new Bundle();
            // An absent or empty extra leaves the bundle without the key, so the fragment still
            // gets arguments, but with no IMEI in them.
            if(!TextUtils.isEmpty(getIntent().getStringExtra(IMEI)))
                args.putString(IMEI, getIntent().getStringExtra(IMEI));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.layout_body, fragment).commit();
        }
    }
}
