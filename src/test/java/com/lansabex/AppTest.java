/*
 * Robolectric tests drive the Notis and DataEye static helpers through NotisActivity, checking
 * what reaches the Lua bridge log, the account log, the alarm manager, the vibrator, the
 * notification manager and started services. Each test builds a fresh activity after clearing the
 * private static Notis.instance field by reflection. Service ticks are advanced by idling the main
 * looper in whole seconds, so delays are measured in looper time rather than wall time.
 */
package com.lansabex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private NotisActivity activity;

	@Before
	public void start() throws Exception {
		// The first push of each test starts the service again, as in a new process.
		Field instance = Notis.class.getDeclaredField("instance");
		// The field is private, so access checks must be lifted before it can be cleared.
		instance.setAccessible(true);
		instance.set(null, null);
		activity = Robolectric.buildActivity(NotisActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	@Test
	public void startsAtNotisActivity() {
		// The launcher entry of package com.lansabex.uc must resolve to this activity class.
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage("com.lansabex.uc");
		assertEquals(NotisActivity.class.getName(), launch.getComponent().getClassName());
		assertSame(activity, Notis.context);
		assertSame(activity, DataEye.context);
	}

	@Test
	public void verHandsTheVersionNameToLua() {
		// Seven must be passed as the Lua function id along with version name 1.0, then released;
		// the order of the two log lines is checked.
		Notis.ver(7);
		assertEquals(Arrays.asList("call 7 1.0", "release 7"), messages("Cocos2dxLuaJavaBridge"));
	}

	@Test
	public void clockSetsTheNextNoonSevenPmOrSevenAm() {
		// At hours 11 and 18 the next noon or 7 pm is one hour ahead; at 19 the next 7 am is
		// twelve hours ahead.
		assertClock(11, 1);
		assertClock(18, 1);
		assertClock(19, 12);
	}

	private void assertClock(int hour, int hoursAhead) {
		long now = System.currentTimeMillis();
		// Sets a zone offset that makes the local hour equal hour: if the UTC hour is 3 and hour
		// is 11, the offset is +8 hours; if UTC is 20, it is -9 hours.
		TimeZone.setDefault(new SimpleTimeZone((int) (hour - now / 3600000 % 24) * 3600000, "T"));
		Notis.clock(0);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity
				.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The trigger must fall hoursAhead hours after now, within one second.
		assertEquals(hoursAhead * 3600000.0, alarm.triggerAtTime - now, 1000);
		assertEquals("android.alarm.demo.action", shadowOf(alarm.operation).getSavedIntent().getAction());
	}

	@Test
	public void vibrateTakesMillisecondsOrAJsonPattern() {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// A JSON array holding a non-number entry must set no pattern at all.
		Notis.vibrate("[100, \"long\"]");
		assertNull(shadowOf(vibrator).getPattern());
		Notis.vibrate("[0, 100, 200]");
		// A numeric array is used as the pattern as given, including its leading 0.
		assertArrayEquals(new long[] {0, 100, 200}, shadowOf(vibrator).getPattern());
		// A float is taken as milliseconds, so 300f gives a single 300 ms vibration.
		Notis.vibrate(300f);
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void dataEyePostsTheAccount() {
		// Only four calls are expected: the 3f argument leaves no trace, and the string 7 reaches
		// setLevel as an int.
		DataEye.post("42", "hero", "7", 3f, "east");
		assertEquals(Arrays.asList("login 42", "setAccountName hero", "setGameServer east", "setLevel 7"),
				messages("DCAccount"));
	}

	@Test
	public void serviceDeliversPushedMessagesInTurn() {
		// The 2.9f delay must act as two whole ticks: nothing shows after one second, the first
		// message after two.
		Notis.push("first", 2.9f);
		Notis.push("second", 5);
		// A push only requests the service start, so the test creates the service itself to get
		// ticks.
		assertEquals(NotisService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		Robolectric.buildService(NotisService.class).create();
		ShadowNotificationManager shown = notifications();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, shown.size());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("first", shown.getNotification(0).tickerText);
		// Three more ticks reach 5 s; the second message replaces the first, so exactly one
		// notification remains.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(1, shown.size());
		Notification n = shown.getNotification(0);
		assertEquals("second", n.tickerText);
		assertEquals("second", shadowOf(n).getContentText());
		// The title comes from the app name string, while ticker and text come from the message.
		assertEquals(activity.getText(com.lansabex.uc.R.string.app_name), shadowOf(n).getContentTitle());
		assertEquals(new ComponentName("com.lansabex.uc", "com.lansabex.NotisActivity"),
				shadowOf(n.contentIntent).getSavedIntent().getComponent());
		// Delivered messages leave the queue, so it is empty once both have shown.
		assertTrue(Notis.msgList.isEmpty());
	}

	@Test
	public void removeEmptiesTheQueueAndCancelsShown() {
		Notis.push("gone", 1);
		ShadowNotificationManager shown = notifications();
		((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).notify(3, new Notification());
		Notis.remove();
		assertTrue(Notis.msgList.isEmpty());
		Robolectric.buildService(NotisService.class).create();
		// Two ticks show nothing, since the queue was emptied before the service started.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(0, shown.size());
	}

	@Test
	public void receiverSetsTheAlarmAndStartsTheServiceUnlessRunning() throws Exception {
		// A boot starts a fresh process, where no activity has set Notis.context.
		Notis.context = null;
		// A boot broadcast must work with a null context, scheduling an alarm and starting the
		// service.
		activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity
				.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// Consumes the boot's service start, so the next check sees only a start caused by the
		// alarm.
		assertNotNull(shadowOf(activity).getNextStartedService());
		// Firing the alarm while no service is listed as running must start NotisService again.
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		assertEquals(NotisService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(activity, NotisService.class);
		// Listing NotisService as running must make the next alarm skip the start.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(activity).getNextStartedService());
	}

	private ShadowNotificationManager notifications() {
		// Every test reads shown notifications through the activity's NotificationManager shadow.
		return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Keeps only each entry's message text for the tag, in logged order, so call sequences can be
	 * compared as lists.
	 */
	private static java.util.List<String> messages(String tag) {
		java.util.List<String> messages = new java.util.ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}
}
