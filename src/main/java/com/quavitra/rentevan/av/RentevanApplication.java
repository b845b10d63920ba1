/*
 * Holds process-wide state for the app: a static reference to the single Application object, plus
 * plain boolean flags and a progress value that are only stored and returned through getters and
 * setters. onCreate works out the tablet flag from the screen size, loads the secure surfing
 * enabled flag from SecureSurfingPreferences, and starts ProcessingStatesResetService with a
 * "reboot" extra of true on each process start. The static helpers getRentevanContext and
 * displayToast go through the static reference, so they can only be used once the framework has
 * constructed the application.
 */
package com.quavitra.rentevan.av;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Gravity;
import android.widget.Toast;

import com.rentevan.baseproject.util.Logs;
import com.quavitra.rentevan.av.securesurfing.SecureSurfingPreferences;

public class RentevanApplication extends Application {
	/**
	 * Assigned in the constructor and again in onCreate; null until the framework creates the
	 * application, and the static helpers below fail until then.
	 */
	private static RentevanApplication sMe;
	private boolean scandeviceserviceRunning;
	private boolean notificationrunning;
	private boolean pollingservice;
	private boolean isTablet;
	/**
	 * Starts at -1 until setProgress is called; no range is enforced on the stored value.
	 */
	private int progress = -1;
	private boolean securesurfingService;
	private boolean secureSurfingEnabled;
	private boolean malwifiService;

	public boolean isTablet() {
		return isTablet;
	}

	public void setTablet(boolean isTablet) {
		this.isTablet = isTablet;
	}

	public boolean isServiceRunning() {
		return scandeviceserviceRunning;
	}

	public void setServiceRunning(boolean serviceRunning) {
		this.scandeviceserviceRunning = serviceRunning;
	}

	public boolean isNotificationRunning() {
		return notificationrunning;
	}

	public void setNotificationRunning(boolean serviceRunning) {
		this.notificationrunning = serviceRunning;
	}

	public boolean ispolling() {
		return pollingservice;
	}

	public void setispolling(boolean serviceRunning) {
		this.pollingservice = serviceRunning;
	}
	
	
	public void setSecureSurfingRunning(boolean running) {
		securesurfingService = running;
	}

	public boolean isSecureSurfingServiceRunning() {
		return securesurfingService;
	}
	
	public void setSecureSurfingEnabled(boolean enabled) {
		secureSurfingEnabled = enabled;
	}

	public boolean isSecureSurfingEnabled() {
		return secureSurfingEnabled;
	}
	
	public void setMalWifiRunning(boolean running) {
		malwifiService = running;
	}

	public boolean isMalWifiServiceRunning() {
		return malwifiService;
	}

	public static RentevanApplication getInstance() {
		return sMe;
	}

	public RentevanApplication() {
		// Setting the reference here, not only in onCreate, makes getInstance non-null as early as
		// possible.
		sMe = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sMe = this;
		// Calls the static isTablet(Context) overload, not the getter; the result is computed once
		// and cached in the field.
		isTablet = isTablet(this);
		setSecureSurfingEnabled(SecureSurfingPreferences.isSecureSurfing(this));
		Intent mintent = new Intent(this, ProcessingStatesResetService.class);

		// The extra tells the reset service that it runs because of a fresh process start.
		mintent.putExtra("reboot", true);
		startService(mintent);
		Logs.is("Inside Application onCreate");
	
	}

	public static Context getRentevanContext() {
		return sMe.getApplicationContext();

	}

	public static boolean isTablet(Context context) {
		// The mask isolates the screen size bits of screenLayout; only LARGE and XLARGE count as a
		// tablet, so SMALL, NORMAL and UNDEFINED all give false.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	public static void displayToast(String message) {
		// Uses the application context, so no activity is needed; the toast is long and centred.
		Toast toast = Toast.makeText(sMe.getApplicationContext(), message,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void setProgress(int value) {
		this.progress = value;
	}

	public int getProgress() {
		return progress;
	}
}
