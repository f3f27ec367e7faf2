/*
 * Service that, from creation until destruction, calls Notis.loop(1) once a second on a
 * main-thread Handler, with each tick scheduling the next.
 */
package com.lansabex;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class NotisService extends Service {

	private Handler handler = new Handler();

	// Counts every queued delay down by one each second.
	private Runnable tick = new Runnable() {
		public void run() {
			Notis.loop(1);
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The first tick runs one second after creation, not at once.
		handler.postDelayed(tick, 1000);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Without removing the pending tick, the handler would keep calling Notis.loop after the
		// service ends.
		handler.removeCallbacks(tick);
		super.onDestroy();
	}
}
