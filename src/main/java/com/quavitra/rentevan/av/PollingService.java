package com.quavitra.rentevan.av;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.rentevan.baseproject.util.Logs;

/**
 * Started when a scan finishes while apps wait in the pending queue; runs the next one.
 */
public class PollingService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Starts the next pending scan only when the intent carries a true "next" extra, and only then
	 * returns START_STICKY.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		int value = -1;
		// A null intent, as a sticky restart delivers, starts nothing.
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null && extras.getBoolean("next")) {
				Logs.ic("Polling for the next pending package");
				PendingTask mPendingTask = new PendingTask();
				mPendingTask.start();
				value = START_STICKY;
			}
		}
		return value;
	}

}
