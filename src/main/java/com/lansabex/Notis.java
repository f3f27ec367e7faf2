/*
 * Queues timed local notifications and exposes device helpers to the game. push adds a message on
 * the UI thread and, the first time, creates the single instance, which binds and starts
 * NotisService. loop counts every queued delay down and posts the messages that fall due through
 * that instance's sendMsg. remove clears the queue and any shown notifications. clock schedules a
 * wake-up alarm, vibrate runs single or patterned vibrations, and ver returns the app version to a
 * Lua callback.
 */
package com.lansabex;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;

import com.lansabex.uc.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;

public class Notis {

	/**
	 * Must be set before push, remove, ver, vibrate or clock(float) is called, since each of them
	 * reads it.
	 */
	public static Cocos2dxActivity context = null;
	/**
	 * Created by the first push and kept for the life of the process; it holds the service binding
	 * and the notification id.
	 */
	private static Notis instance = null;
	/**
	 * Pending messages, each holding a countdown in the same units that loop subtracts.
	 */
	public static ArrayList<NotisVo> msgList = new ArrayList<NotisVo>();
	/**
	 * Every notification is posted with this same id, so each new one replaces the one already
	 * shown.
	 */
	private int id = 0;
	private ServiceConnection conn = null;

	/**
	 * Passes the version name to the Lua callback rhand, or an empty string if the package lookup
	 * fails, and then releases rhand, so the caller must not use it again.
	 */
	public static void ver(int rhand) {
		PackageManager packageManager = context.getPackageManager();

		PackageInfo packInfo;
		String version = "";
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(rhand, version);
		Cocos2dxLuaJavaBridge.releaseLuaFunction(rhand);
	}

	/**
	 * Delegates to the overload below using the activity stored in context.
	 */
	public static void clock(float time) {
		clock(context, time);
	}

	// Schedules the alarm for the next noon, 7 pm or 7 am hour
	// The context parameter shadows the static field, so a receiver can schedule before any
	// activity has set it.
	public static void clock(Context context, float time) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// FLAG_CANCEL_CURRENT cancels the PendingIntent made by any earlier call with this action
		// and request code 0, so an alarm set before no longer delivers.
		Intent intent = new Intent("android.alarm.demo.action");
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int hour = calendar.get(Calendar.HOUR);
		// Calendar.HOUR counts 0 to 11 within each half day, and minutes and seconds carry over to
		// the target time. At 9:40 am it adds 12 - 9 = 3 hours, giving 12:40 pm. At 3:15 pm it
		// gives 7:15 pm. At 9:30 pm it adds 7 - 9 + 12 = 10 hours, giving 7:30 am the next day.
		if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
			calendar.add(Calendar.HOUR, 12 - hour);
		} else {
			if (hour < 7) {
				calendar.add(Calendar.HOUR, 7 - hour);
			} else {
				calendar.add(Calendar.HOUR, 7 - hour + 12);
			}
		}
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}

	/**
	 * The float delay is truncated to an int, so 2.9 becomes 2; a delay of 0 or less is due on the
	 * next loop call with any non-negative step.
	 */
	public static void push(final String msg, final float s) {
		context.runOnUiThread(new Runnable() {
			public void run() {
				// The instance must exist before loop can send anything, and creating it binds and
				// starts NotisService.
				if (instance == null) {
					instance = new Notis();
				}
				NotisVo vo = new NotisVo();
				vo.setMsg(msg);
				vo.setTime((int) s);
				msgList.add(vo);
			}
		});
	}

	public static void remove() {
		context.runOnUiThread(new Runnable() {
			public void run() {
				// This runs on the UI thread, like the add in push, so a clear and an add never
				// interleave.
				msgList.clear();
				NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancelAll();
			}
		});
	}

	/**
	 * Subtracts v from every countdown, then sends and drops each message that reaches 0 or below.
	 * Due entries are collected first and removed in a second pass, because removing from msgList
	 * during its own iteration would throw ConcurrentModificationException. For example, times 3
	 * and 5 with v = 3 become 0 and 2, so only the first is sent.
	 */
	public static void loop(int v) {
		Log.v("Notis", "loop");
		ArrayList<NotisVo> removeList = new ArrayList<NotisVo>();
		Iterator<NotisVo> iter = msgList.iterator();
		while(iter.hasNext()){
			NotisVo vo = iter.next();
			vo.setTime(vo.getTime() - v);
			if (vo.getTime() <= 0) {
				removeList.add(vo);
			}
		}
		iter = removeList.iterator();
		while(iter.hasNext()){
			NotisVo vo = iter.next();
			// push, the only method shown that adds to msgList, creates instance before it adds,
			// so instance is set here.
			instance.sendMsg(vo.getMsg());
			msgList.remove(vo);
		}
	}

	public static void vibrate(final float milliseconds) {
		context.runOnUiThread(new Runnable() {
			public void run() {
				Vibrator vib = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
				vib.vibrate((long) milliseconds);
			}
		});
	}

	/**
	 * Reads a JSON array of longs as a vibration pattern of alternating off and on durations;
	 * repeat index -1 plays it once. If the JSON is malformed, the error is logged and the device
	 * does not vibrate.
	 */
	public static void vibrate(final String json) {
		context.runOnUiThread(new Runnable() {
			public void run() {
				long[] pattern;
				try {
					JSONArray arr = new JSONArray(json);
					pattern = new long[arr.length()];
					for (int i = arr.length() - 1; i >= 0; i--) {
						pattern[i] = arr.getLong(i);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}

				Vibrator vib = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
				vib.vibrate(pattern, -1);
			}
		});
	}

	/**
	 * Both binding and starting the service keep it running independently of this binding; the
	 * connection callbacks do nothing.
	 */
	public Notis() {
		conn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {

			}

			public void onServiceConnected(ComponentName name, IBinder service) {

			}
		};
		context.bindService(new Intent(
				context, NotisService.class), conn,
				Context.BIND_AUTO_CREATE);
		context.startService(new Intent(context, NotisService.class));
	}

	public void sendMsg(String msg) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Posts msg under the app name as title; tapping it opens NotisActivity in the
		// com.lansabex.uc package.
		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, msg, when);
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.sound = Uri.withAppendedPath(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6");
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		long[] vibrate = new long[4];
		vibrate[1] = 100;
		vibrate[2] = 200;
		vibrate[3] = 300;
		notification.vibrate = vibrate;

		CharSequence contentTitle = context.getResources().getText(
				R.string.app_name);

		Intent notificationIntent = new Intent();
		notificationIntent.setComponent(new ComponentName("com.lansabex.uc",
				"com.lansabex.NotisActivity"));
		// Request code 0 with no flags reuses a matching existing PendingIntent, so every
		// notification shares the same tap target.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				0, notificationIntent, 0);

		notification.setLatestEventInfo(context, contentTitle, msg,
				contentIntent);

		mNotificationManager.notify(id, notification);
	}
}
