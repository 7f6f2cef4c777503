package com.valrario.globalapp.ui.launcher.register;

import android.os.Bundle;

import com.valrario.globalapp.R;
import com.valrario.globalapp.ui.base.BaseActivity;

/**
 * The user agreement on its own screen (opened from About). activity_protocol holds
 * RegisterProtocolFragment, whose back button finishes this activity.
 */
public class ProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
    }
}
