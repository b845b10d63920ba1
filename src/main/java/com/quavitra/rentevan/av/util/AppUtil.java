/*
 * Static helpers for a scanning app. They send fixed-action broadcasts to UI receivers and keep
 * scan state in the "package_pref" SharedPreferences file. That same file also stores per-package
 * status strings keyed by package name, so fixed keys such as "cmd" and package names share one
 * key space. The helpers also remove package records from the database, sort app lists by label
 * ignoring case, format dates, hash files with MD5 and check whether a package is installed. The
 * synchronized methods all lock on AppUtil.class; the unsynchronized ones run without that lock.
 */
package com.quavitra.rentevan.av.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.rentevan.baseproject.customtypes.CApplicationsStatus;
import com.rentevan.baseproject.db.ApplicationStatusDB;
import com.rentevan.baseproject.util.Logs;
import com.quavitra.rentevan.av.RentevanApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AppUtil {
	/**
	 * Broadcast malicious apps
	 */
	public synchronized static void broadcastMaliciousApps(Context mContext) {
		// The intent carries only an action and no extras, so receivers must register this exact
		// action string, spelling included.
		Intent intent = new Intent();
		intent.setAction("action_threate_update");
		mContext.sendBroadcast(intent);
		
	}
	
	public synchronized static void broadcastScandeviceComplete(Context mContext){
		
		// Like the threat update, this broadcast is action-only; any receiver learns nothing
		// beyond the fact that it fired.
		Intent intent = new Intent();
		intent.setAction("rentevan_complete_device_scan");		
		mContext.sendBroadcast(intent);	
		
	}

	/**
	 * Broadcast progress update
	 */
	public synchronized static void broadcastprogressupdate(Context mContext,int inc) {
		// The progress value is stored on the application instance before the broadcast goes out,
		// so the stored value is already current when receivers handle "data_inc".
		RentevanApplication.getInstance().setProgress(inc);
		Intent intent = new Intent();
		intent.setAction("action_progess_update");
		intent.putExtra("data_inc", inc);
		mContext.sendBroadcast(intent);

	}
	public synchronized static void firstimemd5scandevice(Context mContext,boolean scan){
		// commit() writes to disk synchronously before returning, so a later getfirstimemd5scan in
		// any thread sees the new value.
		SharedPreferences settings1 = mContext.getSharedPreferences("package_pref",Context.MODE_PRIVATE);  
		SharedPreferences.Editor editor1 = settings1.edit(); 		
		editor1.putBoolean("first_time_md5", scan); 	
		editor1.commit(); 
		
	}
	
	public synchronized static boolean getfirstimemd5scan(Context mContext){
		
		// Returns false until firstimemd5scandevice has stored a value.
		SharedPreferences settings1 = mContext.getSharedPreferences("package_pref",Context.MODE_PRIVATE); 
		return settings1.getBoolean("first_time_md5",false);
		
	}
	
	public synchronized static void insertprocessingpkg(Context mContext,String value){
		// Holds a single value: each call overwrites the previous package name, and
		// getprocessingpkg returns null before any insert or after removeprocessingpkg.
		SharedPreferences settings1 = mContext.getSharedPreferences("package_pref",Context.MODE_PRIVATE);  
		SharedPreferences.Editor editor1 = settings1.edit(); 		
		editor1.putString("processing_pkg", value); 	
			
		editor1.commit(); 
		
	}
	public synchronized static String getprocessingpkg(Context mContext){
		
		SharedPreferences settings1 = mContext.getSharedPreferences("package_pref",Context.MODE_PRIVATE); 
		return settings1.getString("processing_pkg", null);
		
	}
	public synchronized static void removeprocessingpkg(Context mContext){
		
		SharedPreferences pref = mContext.getSharedPreferences("package_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove("processing_pkg");
		editor.commit();
	}
	
	public synchronized static void insertdevicescantext(Context mContext,String value){
		// Same single-value pattern as the processing package: overwritten on each insert, null
		// when absent or after removedevicescantext.
		SharedPreferences settings1 = mContext.getSharedPreferences("package_pref",Context.MODE_PRIVATE);  
		SharedPreferences.Editor editor1 = settings1.edit(); 		
		editor1.putString("device_scan_text", value); 	
			
		editor1.commit(); 
	}
	
	public synchronized static String getdevicescantext(Context mContext){
		
		SharedPreferences settings1 = mContext.getSharedPreferences("package_pref",Context.MODE_PRIVATE); 
		return settings1.getString("device_scan_text", null);
		
	}
	
	public synchronized static void removedevicescantext(Context mContext){
		
		SharedPreferences pref = mContext.getSharedPreferences("package_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove("device_scan_text");
		editor.commit();
		
	}
	public synchronized static void broadcastcommand(Context mContext, int cmd, String data) {
		// Receivers read the int command and the string payload from the two extras; data may be
		// null and is passed through unchanged.
		Intent intent = new Intent();
		intent.setAction("rentevan_ui_update_action");
		intent.putExtra("rentevan_ui_update_command", cmd);
		intent.putExtra("rentevan_ui_data", data);
		mContext.sendBroadcast(intent);

	}
	
	public synchronized static void broadcastToast(Context mContext,String msg){
		// Only the message text is sent; showing the toast is left to whichever receiver handles
		// this action.
		Intent toastintent = new Intent();
		 toastintent.setAction("rentevan_toast_command");
		 toastintent.putExtra("rentevan_toast_data", msg);
		 mContext.sendBroadcast(toastintent);
		
	}
	public synchronized static void broadcast(Context mContext, String pkg) {
		// The scanning, default-removed and add broadcasts all put the package under the same
		// extra key, so one receiver can read it the same way while telling them apart by action.
		Intent intent = new Intent();
		intent.setAction("rentevan_scanning_update_action");
		intent.putExtra("rentevan_scanning_update_package", pkg);
		mContext.sendBroadcast(intent);

	}
	public synchronized static void broadcastdefault(Context mContext, String pkg) {
		Intent intent = new Intent();
		intent.setAction("rentevan_scanning_default_removed");
		intent.putExtra("rentevan_scanning_update_package", pkg);
		mContext.sendBroadcast(intent);
		

	}

	public synchronized static void broadcastaddpkg(Context mContext, String pkg) {
		Intent intent = new Intent();
		// The action ends in an underscore, and receivers must match it exactly.
		intent.setAction("rentevan_scanning_add_action_");
		intent.putExtra("rentevan_scanning_update_package", pkg);
		mContext.sendBroadcast(intent);
		
		// Besides the broadcast, a persistent "cmd" flag is set so the event can still be detected
		// via getcmd after the broadcast is gone.
		insertcmd(mContext);
	}
	
	public synchronized static void insertcmd(Context mContext){
		SharedPreferences settings1 = mContext.getSharedPreferences("package_pref",Context.MODE_PRIVATE);  
		SharedPreferences.Editor editor1 = settings1.edit(); 		
		 
		
		
		// Only true is ever written; clearing goes through removecmd, after which getcmd falls
		// back to false.
		editor1.putBoolean("cmd", true);
		
			
		editor1.commit(); 
		
	}
	
	public synchronized static boolean getcmd(Context mContext){
		
		SharedPreferences settings1 = mContext.getSharedPreferences("package_pref",Context.MODE_PRIVATE); 
		return settings1.getBoolean("cmd", false);
		
	}
	
	public synchronized static void removecmd(Context mContext){
		
		SharedPreferences pref = mContext.getSharedPreferences("package_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove("cmd");
		editor.commit();
	}
	

	public static void deletePackgeFromSystem(Context mContext,String package_name){
		// Opens the system uninstall screen for the package; the package is removed only if the
		// user confirms there.
		Uri packageURI = Uri.parse("package:"+package_name);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		mContext.startActivity(uninstallIntent);
		

	}
	
	
	
	
	public static void removePackageInfo(Context mContext,String package_name){
		// Only the database record is deleted; the package's status entry in "package_pref" is
		// removed separately via removePckgInfoFromPref.
		removePackageInfoFromDB(mContext,package_name);
	}
	public static void removePackageInfoFromDB(Context mContext, String package_name){
		// The database handle is obtained and closed within this call, so each deletion opens and
		// closes it once.
		ApplicationStatusDB appdb = ApplicationStatusDB.getAppdb(mContext);
		appdb.deletePackageInfo(package_name);
		appdb.closeDb();
	}
	
	public synchronized static void removePckgInfoFromPref(Context mContext, String package_name){
		// The package name itself is the key, in the same preferences file as the fixed scan-state
		// keys.
		SharedPreferences pref = mContext.getSharedPreferences("package_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(package_name);
		editor.commit();
		Logs.ic("Package "+package_name+ " Removed from shared pref ");
	}
	
	public synchronized static void insertPckgInfoInPref(Context mContext,String package_name,String status){
		SharedPreferences pref = mContext.getSharedPreferences("package_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(package_name, status);
		editor.commit();
		Logs.ic("Package "+package_name+ " Added to shared pref with status "+status);
		
	}
	
	public synchronized static String getPckgInfoPref(Context mContext,String package_name){
		SharedPreferences pref = mContext.getSharedPreferences("package_pref", Context.MODE_PRIVATE);
		// Null means no status was ever stored for the package or it was removed; the log line
		// prints it either way.
		String status = pref.getString(package_name, null);
		
		Logs.ic("Package "+package_name+ " has status "+status);
		return status;
	}
	
	
	
	
	
	
	
	/**
	 * Spins the calling thread through an empty loop of 200,000,000 iterations; how long that
	 * takes is not fixed and depends on the device.
	 */
	public static void delay() {
		for (int i = 0; i < 200000000; i++)
			;
	}

	public static void delay(long s) {
		// Runs s empty iterations; zero or a negative value returns at once.
		for (int i = 0; i < s; i++)
			;
	}
	
	public static boolean isEmpty(String str) {
		// Null and "" both count as empty, but a whitespace-only string such as " " does not.
		return str == null || str.length() == 0;
	}
	
	public static void sortList(ArrayList<String> package_list) {
		// Sorts the caller's list in place, ignoring case, so "apple" comes before "Banana".
		Collections.sort(package_list, new Comparator<String>() {
			@Override
			public int compare(String object1, String object2) {
				return object1.compareToIgnoreCase(object2);
			}
		});
	}
	public static void sortPackageList(List<PackageInfo> package_list,
			final Context mContext) {
		Collections.sort(package_list, new Comparator<PackageInfo>() {
			@Override
			public int compare(PackageInfo object1, PackageInfo object2) {
				// Both labels are loaded from PackageManager on every comparison, so a sort of n
				// items loads labels about n log n times.
				String title1 = object1.applicationInfo.loadLabel(
						mContext.getPackageManager()).toString();
				String title2 = object2.applicationInfo.loadLabel(
						mContext.getPackageManager()).toString();
				return title1.compareToIgnoreCase(title2);
			}
		});
	}

	public static void sortApplicationInfoList(
			List<ApplicationInfo> package_list, final Context mContext) {
		Collections.sort(package_list, new Comparator<ApplicationInfo>() {
			@Override
			public int compare(ApplicationInfo object1, ApplicationInfo object2) {
				// Same per-comparison label loading as sortPackageList, applied to ApplicationInfo
				// entries directly.
				String title1 = object1.loadLabel(mContext.getPackageManager())
						.toString();
				String title2 = object2.loadLabel(mContext.getPackageManager())
						.toString();
				return title1.compareToIgnoreCase(title2);
			}
		});
	}
	
	public static void sortAppList(ArrayList<CApplicationsStatus> package_list) {
		Collections.sort(package_list, new Comparator<CApplicationsStatus>() {
			@Override
			public int compare(CApplicationsStatus object1, CApplicationsStatus object2) {
				// Orders by title ignoring case; getTitle() must not return null or the sort
				// throws.
				String title1 = object1.getTitle().toString();
				String title2 = object2.getTitle().toString();
				return title1.compareToIgnoreCase(title2);
			}
		});
	}

	public static String getDateTime(Context mContext) {
		Date date = new Date();
		// The date part uses the user's date format from system settings, while the time part uses
		// the default-locale medium time style; the two are joined by one space.
		java.text.DateFormat dateFormat = android.text.format.DateFormat
				.getDateFormat(mContext);
		String currentDateTimeString = DateFormat.getTimeInstance().format(
				new Date());
		return dateFormat.format(date) + " " + currentDateTimeString;

	}
	
	public static String getDate(Context mContext){
		Date date = new Date();
		// Only the date part, formatted the same way as in getDateTime.
		java.text.DateFormat dateFormat = android.text.format.DateFormat
				.getDateFormat(mContext);
		return dateFormat.format(date);
	}
	
	public static String getTime(Context mContext){
		// Only the time part, in the default-locale medium style.
		String currentDateTimeString = DateFormat.getTimeInstance().format(
				new Date());
		return currentDateTimeString ;
	}

	
	/**
	 * Reads the file in 64 KiB chunks and returns a lowercase 32-character hex digest. If the
	 * algorithm is unavailable or the file cannot be opened or read, the exception is printed and
	 * the initial empty hash is returned. The stream is closed in finally on both paths.
	 */
	public static String getMD5(File file) {
		String hash = "";
		byte[] buf = new byte[65536];
		int num_read;
		MessageDigest digester;
		BufferedInputStream bis = null;
		try {
			digester = MessageDigest.getInstance("MD5");
			bis = new BufferedInputStream(new FileInputStream(file));
			// read returns -1 at end of file; only num_read bytes are fed to the digest because
			// the last chunk is usually shorter than the buffer.
			while ((num_read = bis.read(buf)) != -1) {
				digester.update(buf, 0, num_read);
			}

			hash = encodeHex(digester.digest());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return hash;
	}
	
	private static String encodeHex(byte[] bytes) {
		StringBuffer hex = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xff maps each signed byte to 0..255, and values below 0x10 get a
			// leading zero so every byte yields two characters: 0x0A gives "0a" and -1 gives 255,
			// i.e. "ff".
			if (((int) bytes[i] & 0xff) < 0x10) {
				hex.append("0");
			}
			hex.append(Integer.toString((int) bytes[i] & 0xff, 16));
		}
		return hex.toString();
	}

	/**
	 * Returns true if the package lookup returns without NameNotFoundException; the GET_ACTIVITIES
	 * flag only changes what the lookup returns, not the result.
	 */
	public static boolean appInstalledOrNot(String packageName,Context mContext) {
		PackageManager pm = mContext.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
}
