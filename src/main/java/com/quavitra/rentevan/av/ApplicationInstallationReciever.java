package com.quavitra.rentevan.av;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rentevan.baseproject.util.Logs;

/**
 * <code>ApplicationInstallationReciever</code> is used to get the in stall
 * application information. In every new installation, the installation
 * information is broadcaster to the and it gets the data when out app is
 * configured for the same information.
 * 
 * 
 */
public class ApplicationInstallationReciever extends BroadcastReceiver {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// The data URI is "package:<name>"; its scheme-specific part is the package name.
		String mPackage = intent.getData().getEncodedSchemeSpecificPart();
		// Changes to this app's own package are ignored, so it never scans or deletes itself.
		if (!mPackage.equals(context.getPackageName())) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

				Logs.ic("New package " + mPackage + " is installed");
				Intent i = new Intent(context, ApplicationScanningService.class);
				i.putExtra("package", mPackage);
				// Marks the scan as coming from a fresh install rather than a manual request.
				i.putExtra("is_install", true);
				context.startService(i);

			} else if (intent.getAction().equals(
					Intent.ACTION_PACKAGE_REMOVED)) {
				Intent i = new Intent(context, DeletePackageService.class);
				i.putExtra("package", mPackage);

				context.startService(i);
			}
		}
	}
}
