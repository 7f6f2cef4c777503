/*
 * Unbound service in which each onStartCommand launches a thread that polls the running-process
 * list until onDestroy sets destroyed. The two volatile flags are shared between that thread and
 * the main thread. When the app's process turns foreground, the thread sends one broadcast and
 * sets refreshed. A poll that finds the app not in the foreground clears refreshed and calls
 * onBackground, so the next return to the foreground broadcasts again.
 */
package com.valrario.globalapp.ui.main.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

public class AppStatusService extends Service {
	private volatile boolean refreshed = false;
	private volatile boolean destroyed = false;
	private ActivityManager activityManager;
	private String packageName;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("onStartCommand");
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		packageName = getPackageName();
		// Polls whether the app is in the foreground until the service is destroyed.
		new Thread() {
			public void run() {
				try {
					while (!destroyed) {
						if (isAppForeground()) {
							if (!refreshed) {
								Intent intent = new Intent();
								sendBroadcast(intent);
								refreshed = true;
								System.out.println("refresh data");
							}
						} else {
							refreshed = false;
							onBackground();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * True only when a process named exactly like the package has IMPORTANCE_FOREGROUND. A null
	 * process list gives false.
	 */
	public boolean isAppForeground() {
		List<ActivityManager.RunningAppProcessInfo> tasksInfo = activityManager
				.getRunningAppProcesses();
		if (tasksInfo != null) {
			for (ActivityManager.RunningAppProcessInfo info : tasksInfo) {
				if (info.processName.equals(packageName)) {
					if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public void onBackground() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}
}
