/*
 * Wraps PackageManager queries for version data, install checks, installed-app lists and this
 * app's own PackageInfo. Most lookups catch NameNotFoundException and turn it into null, -1 or
 * false instead of throwing; getPackagePath catches any exception. The list methods either filter
 * out system apps, this app, or both, and getAllApps and getAllPackage remove entries from the
 * list PackageManager returned before handing it back.
 */
package com.quavitra.rentevan.av.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.rentevan.baseproject.util.Logs;

import java.util.List;

public class PackageUtil {
	
	public static String getVersionName(Context mContext,String pkg_name)
	{
		// Null when the package is not found; versionName itself may also be null for an installed
		// package.
		String version_name = null;
		
		try {
			PackageInfo pkginfo = mContext.getPackageManager().getPackageInfo(pkg_name, 0);
			version_name = pkginfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version_name;
		
		
	}
	
	public static int getpackagecode(Context mContext,String pkg_name){
		
		// -1 is returned when the package is not found.
		int version_code = -1;
		
		try {
			PackageInfo pkginfo = mContext.getPackageManager().getPackageInfo(pkg_name, 0);
			version_code = pkginfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return version_code;
	}
	
	/**
	 * Gives the same answer as AppUtil.appInstalledOrNot but also logs the not-found exception.
	 */
	public static boolean ispackageinstalled(Context mContext,String targetpackage){
		PackageManager packageManager = mContext.getPackageManager();
		boolean app_installed = false;		
		try {
			// Only whether the lookup throws matters here.
			packageManager
					.getPackageInfo(targetpackage, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
			Logs.e(e);
		}
		return app_installed;
		
	}
	
	
	
	
	/**
	 * Walks every installed application and compares package names with equals, so a null
	 * targetPackage yields false rather than throwing.
	 */
	public static boolean isPackageExists(Context context, String targetPackage) {
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);

		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(targetPackage))
				return true;
		}
		return false;
	}
	public static String getPackageListAsString(Context mContext) {
		// Each non-system package other than this app is followed by a newline, e.g. two apps give
		// "a.b\nc.d\n"; with none the result is "".
		String list = "";
		PackageManager pm = mContext.getPackageManager();
		List<PackageInfo> pkginfo_list = pm
				.getInstalledPackages(PackageManager.GET_ACTIVITIES);
		for (int x = 0; x < pkginfo_list.size(); x++) {
			PackageInfo pkginfo = pkginfo_list.get(x);
			// Tests the FLAG_SYSTEM bit; only packages without it get past this check.
			if ((pkginfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM)
				if (!pkginfo.packageName.equals(mContext.getPackageName()))
					list = list + pkginfo.packageName +"\n";
		}
		return list;
	}

	public static String getPackageList(Context mContext) {
		return null;

	}

	/**
	 * Returns the installed-application list with this app's own entry removed; flags 0 requests
	 * no extra metadata.
	 */
	public static List<ApplicationInfo> getAllApps(Context context) {
		List<ApplicationInfo> appinfo_list = context.getPackageManager()
				.getInstalledApplications(0);

		for (int x = 0; x < appinfo_list.size(); x++) {
			ApplicationInfo appinfo = appinfo_list.get(x);
			if (appinfo.packageName.equals(context.getPackageName()))
				appinfo_list.remove(x);
		}
		return appinfo_list;
	}
	
	/**
	 * Keeps only non-system packages and, unlike getPackageListAsString, keeps this app in the
	 * list.
	 */
	public static List<PackageInfo> getAllPackage(Context context){
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> pkginfo_list = pm
				.getInstalledPackages(PackageManager.GET_ACTIVITIES);
		for (int x = 0; x < pkginfo_list.size(); x++) {
			PackageInfo pkginfo = pkginfo_list.get(x);
			if ((pkginfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
					pkginfo_list.remove(x);
					// the next element moved into this index
					x--;
			}
		}
		return pkginfo_list;
	}
	
	/**
	 * Returns the ApplicationInfo for the named package, or null after logging when the lookup
	 * throws.
	 */
	public static ApplicationInfo getPackagePath(Context context, String appname) {
		ApplicationInfo appinfo = null;
		try {
			appinfo = context.getPackageManager().getApplicationInfo(appname, 0);
		} catch (Exception e) {
			e.printStackTrace();
			Logs.ic("System Error : Package name not found ");
		}
		return appinfo;
	}
	
	/**
	 * This app's own PackageInfo including activities; null only if looking up its own package
	 * name fails.
	 */
	public static PackageInfo getPackageInfo(Context mContext){
		PackageInfo pi = null; 
		try {
			PackageManager manager = mContext.getPackageManager();
			 pi = manager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
			
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return pi;
	}

	/**
	 * Runs the same query as getPackageInfo and returns the PackageInfo, not a label.
	 */
	public static PackageInfo loadlabel(Context mContext) {
		PackageInfo pi = null; 
		try {
			PackageManager manager = mContext.getPackageManager();
			 pi = manager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
			
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return pi;
		
	}
	

}
