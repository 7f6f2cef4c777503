package com.valrario.globalapp.ui.data;

import android.os.Bundle;
import android.view.WindowManager;

import com.valrario.globalapp.R;
import com.valrario.globalapp.ui.base.BaseActivity;

/**
 * The theft alarm (push 700): its layout holds BikeWarningFragment (ignore, locate). It shows over
 * the lock screen, and swipe-back is off so the alarm is left only through its buttons.
 */
public class BikeWarnActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.warning_layout_activity);
        setSwipeEnable(false);
    }
}
