/*
 * Runs as a started service that takes a "package" string extra and hands it to a
 * DeletePackageTask thread. That thread stops the service when its work ends.
 */
package com.quavitra.rentevan.av;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.rentevan.baseproject.util.Logs;

public class DeletePackageService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; the service is used only through startService.
		return null;
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	
		super.onStartCommand(intent, flags, startId);
		// Without a package name nothing is started, and the service is not restarted for it.
		int value = START_NOT_STICKY ;
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				String tempPackage = extras.getString("package");
				if (tempPackage != null) {
					Logs.ic("Recieved Package is " + tempPackage);
					Logs.ic("Trimed Package is " + tempPackage);
					DeletePackageTask mDeletePackage = new DeletePackageTask(tempPackage);
					mDeletePackage.start();
					// Sticky once a task has been started for a package.
					value = START_STICKY;
				}
			}
		}
		return value;
	}

}
