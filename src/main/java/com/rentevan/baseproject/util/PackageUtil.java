/*
 * Wraps PackageManager and a SharedPreferences file to answer questions about installed packages:
 * a saved status by package name, version name and code, presence checks, and filtered lists of
 * installed apps. Lookups by name turn a missing package into a sentinel (null, -1 or false)
 * instead of an exception. The listing methods drop system apps or this app's own package, judged
 * by FLAG_SYSTEM and getPackageName().
 */
package com.rentevan.baseproject.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackageUtil {

	/**
	 * Reads the string stored under the package name in the private "package_pref" preferences, or
	 * null if there is none; synchronized on the class, so concurrent callers run one at a time.
	 */
	public static synchronized String getPckgInfoPref(Context context,
			String pkg) {
		SharedPreferences settings = context.getSharedPreferences(
				"package_pref",
				Context.MODE_PRIVATE);
		String status = settings.getString(pkg, null);
		Logs.ic("Package " + pkg + " has status " + status);
		return status;
	}

	/**
	 * Returns the versionName of pkgname, or null if that package is not
	 * installed.
	 */
	public static String getVersionName(Context mContext, String pkgname) {
		String versionName = null;
		try {
			PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(
					pkgname, 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;

	}

	public static int getpackagecode(Context mContext, String pkgname) {
		// -1 is returned when the package is not found.
		int versionCode = -1;
		try {
			PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(
					pkgname, 0);
			versionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;

	}

	public static boolean ispackageinstalled(Context mContext,
			String targetpackage) {
		PackageManager packagemanager = mContext.getPackageManager();
		boolean app_installed;
		try {
			// Only whether this call throws matters; its result is discarded.
			packagemanager.getPackageInfo(targetpackage,
					PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
			e.printStackTrace();
		}
		return app_installed;
	}

	public static boolean isPackageExists(Context context, String targetPackage) {
		PackageManager pm = context.getPackageManager();
		// Linear scan over every installed app, stopping at the first exact name match.
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		boolean status = false;
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(targetPackage)) {
				status = true;
				break;
			}
		}
		return status;
	}

	public static String getPackageListAsString(Context mContext) {
		String pkgListwithVersion = "";

		PackageManager pm = mContext.getPackageManager();

		List<PackageInfo> pkginfo_list = pm.getInstalledPackages(
				PackageManager.GET_ACTIVITIES);
		// skip system apps
		for (int x = 0; x < pkginfo_list.size(); x++) {
			PackageInfo pkginfo = pkginfo_list.get(x);
			// FLAG_SYSTEM is a bit mask, so the AND isolates that one bit. Each kept name is
			// followed by a newline, so the result ends with a trailing newline, or is empty when
			// nothing qualifies.
			if ((pkginfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
				// do nothing
			} else if (pkginfo.packageName.equals(mContext.getPackageName())) {
				// do nothing it is our own pkg name
			} else {
				pkgListwithVersion += pkginfo.packageName + "\n";
			}
		}
		return pkgListwithVersion;

	}

	public static String getPackageList(Context mContext) {
		return null;
	}

	public static List<ApplicationInfo> getAllApps(Context context) {

		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> list_appinfo = pm.getInstalledApplications(0);
		// remove our own package from list.
		for (int x = 0; x < list_appinfo.size(); x++) {
			ApplicationInfo appinfo = list_appinfo.get(x);
			if (appinfo.packageName.equals(context.getPackageName())) {
				// Drops the entry for this app's own package from the returned list.
				list_appinfo.remove(x);
			}
		}
		return list_appinfo;
	}

	public static List<PackageInfo> getAllPackage(Context context) {
		PackageManager mManager = context.getPackageManager();
		// Retrieve all known applications.
		List<PackageInfo> apps = mManager.getInstalledPackages(
				PackageManager.GET_ACTIVITIES);

		// Filter out any system apps.
		for (int i = 0; i < apps.size(); i++) {
			PackageInfo pinfo = apps.get(i);
			if ((pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
				apps.remove(i);
				// Stepping back after a removal makes the next pass read the item that slid into
				// slot i; otherwise that item would be skipped.
				i--;
			}
		}
		return apps;
	}

	public static ApplicationInfo getPackagePath(Context context, String pkg) {
		ApplicationInfo appinfo = null;
		try {
			// Any exception, not just a missing name, leaves the result null.
			appinfo = context.getPackageManager().getApplicationInfo(pkg, 0);
		} catch (Exception e) {
			e.printStackTrace();
			Logs.ic("System Error : Package name not found ");
		}
		return appinfo;
	}

	public static PackageInfo getPackageInfo(Context mContext) {
		PackageInfo pinfo = null;
		try {
			// Looks up this app's own package with its activities; a failed lookup returns null.
			pinfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return pinfo;
	}
    
	
	public static PackageInfo loadlabel(Context mContext){
		 PackageInfo pinfo = null;
			try {
				// Same lookup as getPackageInfo, returning null on failure.
				pinfo = mContext.getPackageManager().getPackageInfo(
						mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
			} catch (PackageManager.NameNotFoundException e) {
			}
			return pinfo;
	}

}
