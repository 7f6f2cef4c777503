/*
 * Turns every content change, whatever the self-change flag, into empty message 5 on the
 * constructor's handler.
 */
package com.valrario.globalapp.ui.main;

import android.database.ContentObserver;
import android.os.Handler;

public class MainContentObserver extends ContentObserver {
	private Handler handler;

	public MainContentObserver(Handler handler) {
		super(handler);
		this.handler = handler;
	}

	@Override
	public void onChange(boolean flag) {
		handler.sendEmptyMessage(5);
	}
}
