package com.valrario.globalapp.ui.launcher.login.activity;

import android.os.Bundle;

import com.valrario.globalapp.R;
import com.valrario.globalapp.ui.base.BaseActivity;
import com.valrario.globalapp.ui.launcher.SplashFragment;

/**
 * The app's start screen: the splash, then the login and registration screens stacked in
 * R.id.login_layout.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.login_layout, new SplashFragment()).commit();
        }
    }
}
