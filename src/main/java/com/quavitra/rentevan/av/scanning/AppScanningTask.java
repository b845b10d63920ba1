/*
 * Runs the scan of one package on its own thread, and start names that thread after the package.
 * System apps are dropped at once. For an install, any temporary status record for the package is
 * first moved into the scan and event tables. The task then either starts the AppScanProtocol or,
 * when three or more apps are already being processed, records the package as queued and
 * broadcasts it. Set the protocol and the installed flag before calling start, because start reads
 * the protocol's package.
 */
package com.quavitra.rentevan.av.scanning;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.rentevan.baseproject.customtypes.CApplicationsStatus;
import com.rentevan.baseproject.db.ApplicationStatusDB;
import com.rentevan.baseproject.util.Logs;
import com.quavitra.rentevan.av.R;
import com.quavitra.rentevan.av.util.AppUtil;
import com.quavitra.rentevan.av.util.PackageUtil;

public class AppScanningTask extends Thread {
	/**
	 * run calls this protocol's start itself, so the protocol runs on this thread and not on the
	 * caller's.
	 */
	private AppScanProtocol appScanning = new AppScanProtocol();
	private boolean is_installed;
	private boolean is_removed;

	public void setis_installed(boolean is_installed) {
		this.is_installed = is_installed;
	}

	public boolean is_installedapp() {
		return is_installed;
	}

	public void setis_removed(boolean is_removed) {
		this.is_removed = is_removed;
	}

	public boolean is_is_removed() {
		return is_removed;
	}

	public void setAppScanning(AppScanProtocol appScanning) {
		this.appScanning = appScanning;
	}

	public AppScanProtocol getAppScanning() {
		return appScanning;
	}

	@Override
	public synchronized void start() {
		super.setName(getAppScanning().getPackage());
		super.start();
	}

	@Override
	public void run() {
		if (getAppScanning() != null) {
			Logs.is(AppUtil.getDateTime(getAppScanning().getContext())
					+ "\n" + getAppScanning().getPackage() + " ==> "
					+ "Scanning started ");
			if (issystemapp(getAppScanning().getPackage(), getAppScanning()
					.getContext())) {
				Logs.is("The app is system app, so canceling scanning");
			} else {

				if (is_installedapp()) {
					ApplicationStatusDB appdb = ApplicationStatusDB
							.getAppdb(getAppScanning().getContext());
					// Only a package staged in the temporary table is copied. Otherwise nothing is
					// written and the handle is just closed.
					if (appdb.isPackageExistInTempDb(getAppScanning()
							.getPackage())) {
						CApplicationsStatus appstatus = appdb
								.getTempStatusRecord(getAppScanning()
										.getPackage());
						// The package comes from the protocol. It is set before the record goes
						// into the scan table and its event list goes into the event info.
						appstatus.setPackge(appScanning.getPackage());
						appdb.insertIntoScanDevice(appstatus);
						appdb.insertEventInfo(appstatus.getPackage(),
								appstatus.getlist());
						// The temporary entry is removed after copying, so a later install scan
						// does not move it again.
						appdb.deleteTempPackageInfo(getAppScanning()
								.getPackage());
					}
					// Each step opens its own database handle and closes it before the next one is
					// opened.
					appdb.closeDb();
				}
				ApplicationStatusDB appdb = ApplicationStatusDB
						.getAppdb(getAppScanning().getContext());
				int totalappsinprocessing = appdb.gettotalappsinprocessing();
				appdb.closeDb();
				// This is the limit on concurrent scans: with 2 apps in processing the scan starts
				// now, but with 3 or more the package goes to the pending table with the queue
				// status string.
				if (totalappsinprocessing < 3) {
					getAppScanning().start();
				} else {
					CApplicationsStatus status = new CApplicationsStatus();
					status.setStatus(getAppScanning().getContext().getString(
							R.string.s_queue));
					status.setPackge(getAppScanning().getPackage());

					appdb = ApplicationStatusDB.getAppdb(getAppScanning()
							.getContext());
					appdb.insertintopending(getAppScanning().getPackage());
					appdb.insertIntoScanDevice(status);
					appdb.closeDb();
					// The broadcast carries the package name and is sent only after the queued
					// status is stored.
					AppUtil.broadcast(getAppScanning().getContext(),
							getAppScanning().getPackage());
				}
				// PrivacyPercentile starts only for installs, whether the scan ran or was queued.
				if (is_installed) {
					PrivacyPercentile percentile = new PrivacyPercentile();
					percentile.start();
				}

			}
		}
	}

	// An app whose package info cannot be read is treated as a system app
	public boolean issystemapp(String pkgname, Context context) {
		boolean flag = true;
		ApplicationInfo appinfo = PackageUtil
				.getPackagePath(context, pkgname);
		if (appinfo == null) {
			Logs.is("Unalbel to get package info");

		} else {
			// The app counts as non-system only when its info is found and the FLAG_SYSTEM bit is
			// clear; if that bit is set, flag stays true and run logs the message and stops.
			if ((appinfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
				flag = false;
			}
		}
		return flag;
	}

}
