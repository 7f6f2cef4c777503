/*
 * Shows the entry screen by setting enter_layout_activity as its content after BaseActivity's own
 * onCreate runs.
 */
package com.valrario.globalapp.ui.launcher.login.activity;

import android.os.Bundle;

import com.valrario.globalapp.R;
import com.valrario.globalapp.ui.base.BaseActivity;

public class EnterActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_layout_activity);
	}

}
