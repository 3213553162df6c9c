/*
 * Tests LocalNotificationsPlugin against Robolectric's shadow alarm and notification managers.
 * Posting schedules an alarm whose PendingIntent request code depends on the type. Firing that
 * alarm lets NotificationPoster show the notification under the same code, and cancel and disable
 * remove alarms by code. Game.start enables notifications before the activity is built, so posts
 * are accepted until a test disables them.
 */
package com.renbevo.plugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.renbevo.bigtwo.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsPluginTest {
	private LocalNotificationsPlugin plugin;
	private ShadowAlarmManager alarms;
	private NotificationManager notifications;

	@Before
	public void start() throws Exception {
		MainActivity activity = Game.start();
		plugin = LocalNotificationsPlugin.instance();
		alarms = shadowOf((AlarmManager) activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE));
		notifications = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Posts with the type as text, a title built from the type, and 'level=3' as game data. The
	 * seconds, the repeat switch and the interval stay strings, as the plug-in takes them.
	 */
	private void post(int type, String seconds, String withInterval, String interval) {
		plugin.postNotification(type + "", "Title " + type, "Message", seconds, withInterval, interval, "level=3");
	}

	/**
	 * Request codes of every alarm still scheduled, read from each alarm's PendingIntent. A cancel
	 * is checked by its code vanishing from this list.
	 */
	private List<Integer> codes() {
		List<Integer> codes = new ArrayList<>();
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
			codes.add(shadowOf(alarm.operation).getRequestCode());
		return codes;
	}

	@Test
	public void postSchedulesAnExactOneShotOrARepeatingAlarm() {
		long before = System.currentTimeMillis();
		post(2, "60", "false", "0");
		ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// A one-shot alarm is RTC_WAKEUP with an exact window and no interval. It is due 60 s
		// after the call, so its trigger time falls between before+60000 and now+60000.
		assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
		assertEquals(0, alarm.interval);
		assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);

		post(4, "10", "true", "86400");
		// The interval is given in seconds: 86400 s becomes 86,400,000 ms.
		assertEquals(86400000L, alarms.getNextScheduledAlarm().interval);
	}

	@Test
	public void firedAlarmPostsTheNotificationThatOpensTheGame() {
		post(3, "60", "false", "0");
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// The receiver runs on the main looper, which must be idled before the notification
		// exists. Type 3 is shown under id 7003.
		ShadowLooper.idleMainLooper();
		Notification shown = shadowOf(notifications).getNotification(7003);
		assertEquals("Title 3", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Message", shown.extras.getString(Notification.EXTRA_TEXT));
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("level=3", open.getStringExtra("gameData"));
	}

	@Test
	public void eachTypeGetsItsCodeAndCancelReachesTheFixedOneOrWithRepeatsTheTypesRange() {
		for (int type = 1; type <= 8; type++)
			post(type, "60", "false", "0");
		assertEquals(8, codes().size());
		// Eight types give eight alarms. Type 2 uses the fixed code 8002 and type 3 uses 7003,
		// while type 7, which is never cancelled below, holds code 0.
		assertTrue(codes().containsAll(List.of(8002, 7003, 0)));
		// Types 2 and 3 are removed by their fixed codes, whether the last argument is '0' or '1'.
		plugin.cancelNotification("2", "Title 2", "Message", "0");
		assertFalse(codes().contains(8002));
		plugin.cancelNotification("3", "Title 3", "Message", "1");
		assertFalse(codes().contains(7003));
		// Type 4 has no fixed code. Its alarm lies somewhere in 1000 to 1149, and a cancel with
		// '0' still clears that whole range.
		plugin.cancelNotification("4", "Title 4", "Message", "0");
		assertTrue(codes().stream().noneMatch(c -> c >= 1000 && c < 1150));
		// Each pair is a type and the start of its 150-wide code range. For example, type 5 maps
		// to 2000 to 2149: exactly one alarm sits there before the cancel and none after it.
		int[][] typesAndRanges = { { 1, 9000 }, { 5, 2000 }, { 6, 3000 }, { 8, 5000 } };
		for (int[] typeAndRange : typesAndRanges) {
			assertEquals(1, codes().stream().filter(c -> c >= typeAndRange[1] && c < typeAndRange[1] + 150).count());
			plugin.cancelNotification(typeAndRange[0] + "", "", "", "1");
			assertTrue(codes().stream().noneMatch(c -> c >= typeAndRange[1] && c < typeAndRange[1] + 150));
		}
		// Only type 7's alarm, at code 0, is left, since none of the cancels reached it.
		assertEquals(Set.of(0), Set.copyOf(codes()));
	}

	@Test
	public void disableCancelsAlarmsAndShownNotificationsAndBlocksPostsUntilEnabled() {
		post(2, "60", "false", "0");
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		// A notification actually shown, not just a pending alarm, lets the test check that
		// disabling also clears the notification bar.
		assertNotNull(shadowOf(notifications).getNotification(8002));
		post(5, "60", "true", "60");
		post(3, "60", "true", "60");
		plugin.disableNotifications();
		assertNull(shadowOf(notifications).getNotification(8002));
		// Disabling removed both repeating alarms as well as the fired alarm's notification.
		assertTrue(codes().isEmpty());
		post(6, "60", "false", "0");
		// While notifications are disabled, a post schedules nothing. After enabling, the new
		// type-6 post gets a code in type 6's range of 3000 to 3149.
		assertTrue(codes().isEmpty());
		plugin.enableNotifications();
		post(6, "60", "false", "0");
		int code = codes().get(0);
		assertTrue(code >= 3000 && code < 3150);
	}
}
