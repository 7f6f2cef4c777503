/*
 * Only sets the device management layout as its content and adds no behavior of its own.
 */
package com.valrario.globalapp.ui.device;

import android.os.Bundle;

import com.valrario.globalapp.R;
import com.valrario.globalapp.ui.base.BaseActivity;

public class DeviceManageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_manage_layout_activity);
    }
}
