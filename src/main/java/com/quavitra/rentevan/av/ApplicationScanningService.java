/*
 * Runs app scans requested by intents that carry a package extra and an optional is_install flag.
 * On creation it also starts ScanDeviceService while AppUtil reports the first-time MD5 scan flag
 * as false. Each start command with a package configures a new AppScanningTask for that package,
 * with settings on, and starts it.
 */
package com.quavitra.rentevan.av;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.rentevan.baseproject.util.Logs;
import com.quavitra.rentevan.av.scanning.AppScanningTask;
import com.quavitra.rentevan.av.util.AppUtil;

public class ApplicationScanningService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		
		boolean firstimemd5scan = AppUtil.getfirstimemd5scan(this);
		if(!firstimemd5scan)
		{
			Intent md5intent = new Intent(this, ScanDeviceService.class);
			startService(md5intent);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		super.onStartCommand(intent, flags, startId);
		// Sticky by default so the system may recreate the service after killing it.
		int result = START_STICKY;

		if (null == intent) {
			// A null intent means a sticky restart with nothing queued, so no scan is started and
			// the service is not restarted again.
			result = START_NOT_STICKY;
		} else {
			Bundle extra = intent.getExtras();
			final String mPackage = extra.getString("package");
			if (null != mPackage) {
				// Absent is_install reads as false.
				final boolean is_installed = extra.getBoolean("is_install",
						false);
				/** Start a thread to handle the scanning */
				AppScanningTask app = new AppScanningTask();
				app.setis_installed(is_installed);
				app.getAppScanning().setPackage(mPackage);
				app.getAppScanning().setSettings(true);
				app.start();
				Logs.ic("InstalledAppScanningService started");
			}
		}
		return result;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; callers must use startService.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logs.ic("AppScanningService Stoped");
	}

}
