/*
 * Arms and cancels AlarmManager alarms. A repeating scan alarm goes to ScheduleReciever with a
 * daily or weekly interval, first firing one day from now. A one-shot subscription alarm goes to
 * ScheduleSubscription a week ahead. The daily and weekly methods build the same intent with
 * request code 0, so calling either one replaces the alarm set by the other. The subscription
 * alarm targets a different receiver class, so it stays separate.
 */
package com.quavitra.rentevan.av.schdulescan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;

import com.quavitra.rentevan.av.RentevanApplication;
import com.quavitra.rentevan.av.ScheduleReciever;
import com.quavitra.rentevan.av.ScheduleSubscription;

import java.util.Calendar;
import java.util.TimeZone;

public class Schedule {

	/**
	 * Taken from the application at construction, so callers create Schedule without passing a
	 * Context.
	 */
	private Context mContext = RentevanApplication.getRentevanContext();

	public void schduledaily() {
		// First run is one day out: a current time T gives T + 86,400,000 ms.
		final long time = getSchduleTime(mContext);

		Intent intent = new Intent(mContext, ScheduleReciever.class);

		// FLAG_CANCEL_CURRENT drops any existing matching PendingIntent and builds a new one.
		final PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		final AlarmManager alarms = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);

		alarms.cancel(pIntent);
		// RTC alarms do not wake the device; one that comes due while asleep is delivered when the
		// device next wakes.
		alarms.setRepeating(AlarmManager.RTC, time, DAILY, pIntent);
	}

	public void schduleweek() {
		final long time = getSchduleTime(mContext);

		Intent intent = new Intent(mContext, ScheduleReciever.class);

		final PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		final AlarmManager alarms = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);

		alarms.cancel(pIntent);
		// Interval is DAILY * WEEK = 604,800,000 ms, yet the first run is still one day away.
		alarms.setRepeating(AlarmManager.RTC, time, DAILY * WEEK, pIntent);
	}

	public static void schduleSubscription(Context mContext) {
		// Fires once, seven days from now: T + 604,800,000 ms.
		final long time = System.currentTimeMillis() + DAILY * WEEK;

		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);

		Intent intent = new Intent(mContext, ScheduleSubscription.class);

		final PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		final AlarmManager alarms = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);

		alarms.cancel(pIntent);
		alarms.set(AlarmManager.RTC, time, pIntent);
	}

	public static void cancelSubscription(Context mContext) {
		Intent intent = new Intent(mContext, ScheduleSubscription.class);

		// Cancelling works because the receiver class and request code 0 match those used in
		// schduleSubscription.
		final PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		final AlarmManager alarms = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);

		alarms.cancel(pIntent);
	}

	/**
	 * 86,400,000 ms in a day.
	 */
	private static final long DAILY = 1000 * 60 * 60 * 24L;

	private static final long WEEK = 7L;

	/**
	 * Calendar.getInstance(locale) uses the default time zone, so both paths return the default
	 * zone; a null configured locale throws and also lands in the fallback.
	 */
	public static TimeZone getTimeZone(ContentResolver contentResolver) {
		TimeZone timeZone;
		try {
			final Configuration userConfig = new Configuration();
			Settings.System.getConfiguration(contentResolver, userConfig);
			final Calendar cal = Calendar.getInstance(userConfig.locale);
			timeZone = cal.getTimeZone();
		} catch (Exception e) {
			timeZone = TimeZone.getDefault();
		}

		return timeZone;
	}

	// Add a day
	public static long getSchduleTime(Context context) {
		final Calendar cal = Calendar.getInstance();
		cal.setTimeZone(getTimeZone(context.getContentResolver()));

		cal.setTimeInMillis(System.currentTimeMillis());
		// Add a day
		return cal.getTimeInMillis() + DAILY;
	}

	/**
	 * Same as getSchduleTime but one minute out: T + 60,000 ms.
	 */
	public static long getTestingSchduleTime(Context context) {
		final Calendar cal = Calendar.getInstance();
		cal.setTimeZone(getTimeZone(context.getContentResolver()));

		cal.setTimeInMillis(System.currentTimeMillis());
		// Add a minute
		return cal.getTimeInMillis() + 60000L;
	}

}
