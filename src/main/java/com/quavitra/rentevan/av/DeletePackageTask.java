/*
 * Runs as a background thread that handles the removal of one package. The app's own package is
 * ignored. For any other package it copies the stored status record into the temporary scan-device
 * table, removes the package info and updates the ongoing notification. It then deletes the
 * package's events and starts a PrivacyPercentile thread. Both branches end by stopping
 * DeletePackageService.
 */
package com.quavitra.rentevan.av;

import android.content.Context;
import android.content.Intent;

import com.rentevan.baseproject.customtypes.CApplicationsStatus;
import com.rentevan.baseproject.db.ApplicationStatusDB;
import com.rentevan.baseproject.util.Logs;
import com.quavitra.rentevan.av.scanning.PrivacyPercentile;
import com.quavitra.rentevan.av.util.AppUtil;

/**
 * This task expects a package name and calls AppUtil.removePackageInfo to
 * delete the package's info
 */
public class DeletePackageTask extends Thread {

	private String mPackage;

	public DeletePackageTask(String packge) {
		super("Delete Package task");
		mPackage = packge;
	}

	public Context getcontext() {
		return RentevanApplication.getRentevanContext();
	}

	public String getpackage() {
		return mPackage;
	}

	@Override
	public void run() {
		Logs.ic("Deleting Task ");
		// The package name is compared with this app's own name ignoring case; a match only stops
		// the service.
		if (mPackage.equalsIgnoreCase(getcontext().getPackageName())) {
			Logs.i("Deleing pakcage task, Ignoring self");
			getcontext().stopService(new Intent(getcontext(),DeletePackageService.class));
		} else {
			ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getcontext());
			if (db.isPackageExistInDb(mPackage)) {
				// The status record is copied before removePackageInfo runs; a package with no
				// record skips the copy.
				CApplicationsStatus mCApplicationsStatus = db.getStatusRecord(mPackage);
				mCApplicationsStatus.setPackge(mPackage);
				db.insertIntoTempScanDevice(mCApplicationsStatus);
			}
			// The database is closed before AppUtil.removePackageInfo and opened again afterwards
			// for the event delete.
			db.closeDb();
			AppUtil.removePackageInfo(getcontext(), getpackage());
			Logs.ic("package " + mPackage + " is removed");
			
			NotificationService.updateOngoingnotification();
			
			db = ApplicationStatusDB.getAppdb(getcontext());
			db.deletePkgFromEvent(getpackage());
			
			PrivacyPercentile mPrivacyPercentile = new PrivacyPercentile();
			mPrivacyPercentile.start();
			// Stops the service that started this task, once the percentile thread has been
			// launched.
			getcontext().stopService(new Intent(getcontext(),DeletePackageService.class));
		}
	}

}
