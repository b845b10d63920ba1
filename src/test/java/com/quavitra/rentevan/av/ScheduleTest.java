/*
 * Checks scheduled scans through the shadow AlarmManager. Launching the home screen arms a
 * repeating daily alarm for ScheduleReciever. The phone and tablet schedule screens re-arm it as
 * weekly or daily when their radio buttons are clicked. Firing the alarm starts ScanDeviceService
 * and records the scan as done only while the network is reported on. The subscription reminder is
 * a one-shot alarm about a week ahead. onlyAlarm requires exactly one armed alarm, so any re-arm
 * that added a second alarm instead of replacing the first would fail it.
 */
package com.quavitra.rentevan.av;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import com.quavitra.rentevan.av.schdulescan.SchdeuleScan;
import com.quavitra.rentevan.av.schdulescan.SchdeuleScanTablet;
import com.quavitra.rentevan.av.schdulescan.Schedule;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Scheduled scans: the schedule screen, the alarm it arms and the scan the alarm starts. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
	/**
	 * 86,400,000 ms. The L on the last factor makes the product a long, and 7 * DAY = 604,800,000
	 * ms.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
	}

	/** The one alarm armed, checked to go to the receiver, repeat at the interval and first fire within it. */
	private static ScheduledAlarm onlyAlarm(Class<?> receiver, long interval) {
		List<ScheduledAlarm> all = alarms().getScheduledAlarms();
		// One alarm, not two, proves that switching schedules replaced the old alarm.
		assertEquals(1, all.size());
		ScheduledAlarm alarm = all.get(0);
		// The alarm's PendingIntent must carry an intent for the given receiver class.
		assertEquals(receiver.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(interval, alarm.interval);
		long ahead = alarm.triggerAtTime - System.currentTimeMillis();
		// The bound is the larger of the interval and a week. For daily, weekly and one-shot
		// (interval 0) alarms alike it comes to 7 * DAY, and the first trigger must also lie
		// strictly in the future.
		assertTrue("first trigger " + ahead + " ms ahead", ahead > 0 && ahead <= Math.max(interval, 7 * DAY));
		return alarm;
	}

	private static void choose(Activity screen, int id) {
		((RadioButton) screen.findViewById(id)).performClick();
		// The click must also persist the choice: isWeekly reads true only after the weekly button
		// and false after the daily one.
		assertEquals(id == R.id.radioweeklyscanning, SchdeuleScan.isWeekly(screen));
	}

	@Test
	public void firstLaunchArmsDailyAndPhoneScreenSwitchesBetweenDailyAndWeekly() {
		RentevanUI home = Robolectric.buildActivity(RentevanUI.class).setup().get();
		// Launching the home screen alone is enough to arm the daily scan.
		onlyAlarm(ScheduleReciever.class, DAY);
		// Consumes every activity the launch queued, such as Subscribe, so that the next intent
		// read is the one the schedule tap starts.
		while (shadowOf(home).getNextStartedActivity() != null) {
		}
		home.findViewById(R.id.bcloudantivirus).performClick();
		home.findViewById(R.id.ca_schdulescan).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(SchdeuleScan.class.getName(), next.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(SchdeuleScan.class, next).setup().get();
		// Daily is the preselected choice on a first launch.
		assertTrue(((RadioButton) screen.findViewById(R.id.radiodailyscanning)).isChecked());

		choose(screen, R.id.radioweeklyscanning);
		onlyAlarm(ScheduleReciever.class, 7 * DAY);
		choose(screen, R.id.radiodailyscanning);
		onlyAlarm(ScheduleReciever.class, DAY);
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletScreenArmsTheChosenSchedule() {
		// The xlarge-land qualifiers give the tablet resources that SchdeuleScanTablet is laid out
		// for.
		Activity screen = Robolectric.buildActivity(SchdeuleScanTablet.class).setup().get();
		choose(screen, R.id.radioweeklyscanning);
		onlyAlarm(ScheduleReciever.class, 7 * DAY);
		choose(screen, R.id.radiodailyscanning);
		onlyAlarm(ScheduleReciever.class, DAY);
	}

	@Test
	public void alarmScansOnWifiOnlyAndRecordsWhetherItRan() {
		new Schedule().schduledaily();
		// Draining services that were already started means the later getNextStartedService checks
		// see only what the fired alarm starts.
		while (shadowOf(Host.app()).getNextStartedService() != null) {
		}

		Host.network(false);
		// With the network off, the receiver runs, but after the main looper idles no service was
		// started and the done flag stays false.
		alarms().fireAlarm(onlyAlarm(ScheduleReciever.class, DAY));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(Host.app()).getNextStartedService());
		assertFalse(SchdeuleScan.isSchduleScanDone(Host.app()));

		Host.network(true);
		// The same alarm is still the only one armed, and once the network is on the firing starts
		// ScanDeviceService and sets the done flag.
		alarms().fireAlarm(onlyAlarm(ScheduleReciever.class, DAY));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ScanDeviceService.class.getName(),
				shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
		assertTrue(SchdeuleScan.isSchduleScanDone(Host.app()));
	}

	@Test
	public void subscriptionReminderLandsAWeekAhead() {
		Schedule.schduleSubscription(Host.app());
		// An interval of 0 marks a one-shot alarm, so onlyAlarm caps its first trigger at a week.
		ScheduledAlarm alarm = onlyAlarm(ScheduleSubscription.class, 0);
		// Together with that cap, the trigger must fall in the window (7 * DAY - 60,000, 7 * DAY]
		// ms from now, a minute of slack for the time the call takes.
		assertTrue(alarm.triggerAtTime - System.currentTimeMillis() > 7 * DAY - 60000);
	}
}
