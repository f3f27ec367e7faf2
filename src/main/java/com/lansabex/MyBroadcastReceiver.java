/*
 * On boot, this receiver reschedules the notification alarm through Notis. Then, for every
 * broadcast it receives, it starts NotisService unless the activity manager already lists that
 * service as running. The service check runs for any action, not only for boot, so the same
 * receiver also restarts the service when the alarm or other broadcasts arrive.
 */
package com.lansabex;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class MyBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			// Reschedules the alarm after a reboot with this receiver's context, as Notis.context
			// is not set yet in a fresh process.
			Notis.clock(context, 0);
		}
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningServices = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		boolean isServiceRunning = false;
		// Matches every running service by class name against NotisService; the loop keeps
		// scanning after a match, which only sets the flag again.
		for (Iterator<ActivityManager.RunningServiceInfo> iterator = runningServices
				.iterator(); iterator.hasNext();) {
			ActivityManager.RunningServiceInfo runningServiceInfo = iterator
					.next();
			if (NotisService.class.getName().equals(
					runningServiceInfo.service.getClassName())) {
				isServiceRunning = true;
			}
		}
		// startService on a service that is already running would only call its onStartCommand
		// again, so the check avoids repeating that.
		if (!isServiceRunning) {
			Log.v("MyBroadcastReceiver", "启动服务");
			Intent i = new Intent(context, NotisService.class);
			context.startService(i);
		}
	}
}
