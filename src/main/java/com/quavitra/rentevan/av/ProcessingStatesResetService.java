package com.quavitra.rentevan.av;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Resets the processing states, either all of them (reboot) or the one of
 * the package currently being scanned.
 */
public class ProcessingStatesResetService extends Service{
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags,
			int startId) {
		super.onStartCommand(intent, flags, startId);
	
		// Returns START_NOT_STICKY on a null intent; otherwise START_STICKY.
		if(intent == null)return START_NOT_STICKY;
		// for reboot
		boolean isreboot=intent.getBooleanExtra("reboot", false);
		// for current app scanning 
		boolean current=intent.getBooleanExtra("current", false);
		// Both extras may be set, in which case two reset threads run.
		if(isreboot){
			ResetTask task=new ResetTask(this,ResetTask.ALL);
			task.start();
		}
		if(current){
			ResetTask task=new ResetTask(this,ResetTask.CURRENT);
			task.start();
		}
	
		return START_STICKY;
	}
	
}
