package com.valrario.globalapp.ui.device.dfu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valrario.globalapp.ui.device.DeviceDetailActivity;
import com.valrario.globalapp.ui.launcher.login.activity.LoginActivity;

public class NotificationActivity extends Activity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If this activity is the root activity of the task, the app is not running
		if (isTaskRoot()) {
			// Start the app before finishing
			final Intent loginIntent = new Intent(this, LoginActivity.class);

			loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Array order sets the back stack: device detail on top and login beneath it, carrying
			// the notification's extras. NEW_TASK is needed because no task is running.
			final Intent deviceDetailIntent = new Intent(this, DeviceDetailActivity.class);

			deviceDetailIntent.putExtras(getIntent().getExtras());
			startActivities(new Intent[] {loginIntent, deviceDetailIntent}); // Add both intents and start the chain
		}
		// Otherwise the app is already running, so just finish this activity
		finish();
	}
}
