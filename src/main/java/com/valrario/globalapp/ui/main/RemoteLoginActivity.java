/*
 * Shows a title-less notice that fills the current time into the remote_login_tips text. Tapping
 * the confirm text closes this screen and sends the user to login. Creation also resets
 * AppSettings.remoteLoginFlag to 0.
 */
package com.valrario.globalapp.ui.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valrario.globalapp.R;
import com.valrario.globalapp.application.AppSettings;
import com.valrario.globalapp.component.util.DateUtil;
import com.valrario.globalapp.component.util.LocaleUtils;
import com.valrario.globalapp.ui.base.BaseActivity;

public class RemoteLoginActivity extends BaseActivity {
	private TextView mLoginTips;
	private TextView mSureTv;

	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle bundle) {
		// requestWindowFeature has to run before setContentView, because the platform rejects the
		// call once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		setContentView(R.layout.remote_login_layout_activity);

		mLoginTips = (TextView) findViewById(R.id.login_tips);
		mLoginTips.setText(String.format(getResources().getString(R.string.remote_login_tips), DateUtil.getCurrentTime()));

		mSureTv = (TextView) findViewById(R.id.sure_textview);
		mSureTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				LocaleUtils.gotoLogin(mApp, RemoteLoginActivity.this);
			}
		});

		AppSettings.remoteLoginFlag = 0;
	}
}
