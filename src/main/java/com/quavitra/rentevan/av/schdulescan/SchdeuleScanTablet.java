/*
 * Repeats the daily/weekly scan screen and its preference helpers for tablets, with the title bar
 * removed. requestWindowFeature must be called before setContentView, or Android throws at
 * runtime. This class uses the same preference file and keys as SchdeuleScan, so a choice saved on
 * either screen is read by both. Each selection change flips the in-memory flag, commits the flag,
 * and re-arms the scan alarm through Schedule.
 */
package com.quavitra.rentevan.av.schdulescan;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quavitra.rentevan.av.R;

public class SchdeuleScanTablet extends Activity implements
		RadioGroup.OnCheckedChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rentevan_schedule_scan);

		RadioGroup radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		bDaily = (RadioButton) findViewById(R.id.radiodailyscanning);
		bWeekly = (RadioButton) findViewById(R.id.radioweeklyscanning);
		// Loads the stored flag before the buttons are set, so the screen opens on the saved
		// choice.
		isWeekly = isWeekly(this);

		if (isWeekly)
			bWeekly.setChecked(true);
		else
			bDaily.setChecked(true);

		// Registered after the initial check so that setting up the buttons does not trigger a
		// save or an alarm change.
		radiogroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Chooses from the stored flag rather than checkedId, so every call swaps daily and weekly
		// once.
		if (isWeekly) {
			bWeekly.setChecked(false);
			bDaily.setChecked(true);
			// After the flip, the saved flag and the alarm follow the new choice:
			// weekly-before saves false and arms the daily alarm.
			isWeekly = !isWeekly;
			setschdule(this, isWeekly);
			Schedule sch = new Schedule();
			sch.schduledaily();
		} else {
			bDaily.setChecked(false);
			bWeekly.setChecked(true);
			// Daily-before saves true and arms the weekly repeating alarm.
			isWeekly = !isWeekly;
			setschdule(this, isWeekly);
			Schedule sch = new Schedule();
			sch.schduleweek();
		}
	}

	public static boolean isWeekly(Context mContext) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				MODE_PRIVATE);
		// Missing key reads as false, meaning daily.
		return pref.getBoolean(KEY, false);
	}

	private static void setschdule(Context mContext, boolean value) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KEY, value);
		// commit blocks until the write finishes, so the flag is stored before the alarm changes.
		editor.commit();
	}

	/**
	 * Like SchdeuleScan.setSchduled, this version arms the daily alarm.
	 */
	public static void setSchduled(Context mContext) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(IS_SCHEULED, true);
		editor.commit();
		// Forces the daily choice after marking setup done, whatever was saved before.
		setschdule(mContext, false);
		Schedule sch = new Schedule();
		sch.schduledaily();
	}

	public static boolean isSchduled(Context mContext) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				MODE_PRIVATE);
		return pref.getBoolean(IS_SCHEULED, false);
	}

	public static boolean isSchduleScanDone(Context mContext) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				MODE_PRIVATE);
		// Defaults to true, while isSchduled defaults to false.
		return pref.getBoolean(IS_SCHEULED_SCAN_DONE, true);
	}

	public static void setSchduleScanDone(Context mContext, boolean value) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(IS_SCHEULED_SCAN_DONE, value);
		editor.commit();
	}

	private RadioButton bDaily;

	private RadioButton bWeekly;

	private boolean isWeekly;

	/**
	 * Same name and keys as SchdeuleScan; the two must stay equal to share state.
	 */
	public static final String PREF_NAME = "schduling";

	public static final String IS_SCHEULED_SCAN_DONE = "isscheuledscandone";

	public static final String KEY = "isweekly";

	public static final String IS_SCHEULED = "isscheuled";
}
