/*
 * Shows the country-code selection screen by setting activity_country_no as its content after
 * BaseActivity's own onCreate.
 */
package com.valrario.globalapp.ui.launcher.login.activity;

import android.os.Bundle;

import com.valrario.globalapp.R;
import com.valrario.globalapp.ui.base.BaseActivity;

public class CountryNoActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_no);
	}

}
