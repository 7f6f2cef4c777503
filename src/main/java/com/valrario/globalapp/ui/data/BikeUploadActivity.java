/*
 * Hosts the upload page. On first creation it adds BikeUploadFragment under the tag "upload" to
 * the upload content container, and it turns swiping off on every creation.
 */
package com.valrario.globalapp.ui.data;

import android.os.Bundle;

import com.valrario.globalapp.R;
import com.valrario.globalapp.ui.base.BaseActivity;
import com.valrario.globalapp.ui.data.fragment.upload.BikeUploadFragment;

public class BikeUploadActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bike_data_upload_layout_activity);

        // After a recreation the page comes back on its own.
        if (savedInstanceState == null) {
            BikeUploadFragment fragment = new BikeUploadFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.bike_data_upload_content, fragment, "upload")
                    .commit();
        }
        setSwipeEnable(false);
    }
}
