/*
 * Static helpers for SharedPreferences storage, MD5 hashing, device identifiers, list sorting,
 * date and time strings, and package removal. The preference helpers come in insert, get and
 * remove triples over two files named in ApplicationRuntimeSettings. PRIVACY_PERCENTILE holds a
 * long under "percentile". PACKAGE_PREF_NAME holds the processing package, the device scan text,
 * the "cmd" flag and one status string per package, keyed by package name. Every preference method
 * is synchronized on the AppUtil class and writes with commit, so a write is on disk before the
 * call returns.
 */
package com.rentevan.baseproject.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.rentevan.baseproject.customtypes.CApplicationsStatus;
import com.rentevan.baseproject.db.ApplicationStatusDB;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AppUtil {

	
	/**
	 * The int is widened and stored as a long, which getprivacypercentile reads back.
	 */
	public synchronized static void insertPrivacypercentile(Context context,int val)
	{
		SharedPreferences appSharedPrefs = context.getSharedPreferences(ApplicationRuntimeSettings.PRIVACY_PERCENTILE,
		          Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		prefsEditor.putLong("percentile", val);
	    prefsEditor.commit();
	}
	
	public synchronized static long getprivacypercentile(Context context)
	{
		SharedPreferences appSharedPrefs = context.getSharedPreferences(ApplicationRuntimeSettings.PRIVACY_PERCENTILE,
		          Context.MODE_PRIVATE);
		// Returns -2 when nothing is stored, including after removeprivacypercentile.
		return appSharedPrefs.getLong("percentile", -2);
	}
	
	public synchronized static void removeprivacypercentile(Context context)
	{
		SharedPreferences appSharedPrefs = context.getSharedPreferences(ApplicationRuntimeSettings.PRIVACY_PERCENTILE,
		          Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		prefsEditor.remove("percentile");
		prefsEditor.commit();
	}
	
	/**
	 * Returns the MD5 of the string's bytes in the platform default charset, as 32 uppercase hex
	 * characters. If MD5 is unavailable, the input comes back unchanged, and a null argument
	 * throws at getBytes.
	 */
	public static String gethash(String pswrd)
	{
		MessageDigest mdEnc=null;
		try
		{
			 mdEnc = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			return pswrd;
		}
		mdEnc.update(pswrd.getBytes());
		byte[] digest = mdEnc.digest();
		String uniqueID = new String();
		int v;
		for (int i = 0; i < digest.length; i++)
		{
			// Masking turns the signed byte into 0..255. For example, byte -1 becomes 255, which
			// gives "ff".
			v = digest[i] & 0xff;
			
			// Pads values below 16 so each byte yields two characters. For example, 10 becomes
			// "0a" rather than "a".
			if (v <= 0xf)
				uniqueID = uniqueID + "0";
			uniqueID = uniqueID + Integer.toHexString(v); 
		}
		uniqueID = uniqueID.toUpperCase();
		
		// MD5 always yields 16 bytes, so uniqueID holds 32 characters here and the hash is what
		// gets returned.
		if (!TextUtils.isEmpty(uniqueID))
			pswrd = uniqueID;
		return pswrd;
	}
	
	   public static String  getandroidid(Context mContext)
	    {
		   	return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	    }
	   
	/**
	 * The result is "35" followed by 13 digits, each the last digit of one Build string's length.
	 * For example, a 7-character BOARD adds "7" and a 10-character one adds "0". Devices whose
	 * build strings have equal lengths get the same value.
	 */
	public static String getudid(Context mContext)
	{
		// pseudo ID: "35" followed by the last digit of each build property's length
		String  udid="35" +
		        Build.BOARD.length()%10 + 
		        Build.BRAND.length()%10 + 
		Build.CPU_ABI.length()%10 + 
		Build.DEVICE.length()%10 + 
		Build.DISPLAY.length()%10 + 
		Build.HOST.length()%10 + 
		Build.ID.length()%10 + 
		Build.MANUFACTURER.length()%10 +
		Build.MODEL.length()%10 + 
		Build.PRODUCT.length()%10 + 
		Build.TAGS.length()%10 + 
		Build.TYPE.length()%10 + 
		Build.USER.length()%10 ;
		// Fallback order is the telephony device id first, then ANDROID_ID.
		if (TextUtils.isEmpty(udid))
		{
		Logs.i("Android device ID1 is empty");
		udid = getDeviceId(mContext);
		Logs.i("New Android device ID1 is "+udid);
		}
		if (TextUtils.isEmpty(udid))
		{
			Logs.i("Android device ID2 is empty");
		udid=getandroidid(mContext);
		Logs.i("New Android device ID2 is "+udid);
		}
		
		return udid;
	}
	
	/**
	 * Reads the telephony device id. TelephonyManager returns null when no such id is available,
	 * and the call needs the READ_PHONE_STATE permission.
	 */
	public static String getDeviceId(Context mContext){
	TelephonyManager TelephonyMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
	  return TelephonyMgr.getDeviceId();

	} 
	public static String replace(String mString,String mSpecial)
	{
		if (TextUtils.isEmpty(mString))
		{
			
			return null;
		}
		else if (mSpecial == null)
		{
			
			return null;
		}
		else
		{
			return null;
		}
	}
	
	public static String replace(String mString)
	{
		if (!TextUtils.isEmpty(mString))
		{
			mString = mString.replaceAll("[*&%$#|@]+", "");
		}
		return mString;
	}
	/**
	 * This file also holds the per-package status entries, which are keyed by package name, so
	 * "processing_pkg", "cmd" and DEVICE_SCAN_TEXT share one key space with package names.
	 */
	public synchronized static void insertprocessingpkg(Context context,String pkg_name)
	{
		SharedPreferences appSharedPrefs = context.getSharedPreferences(ApplicationRuntimeSettings.PACKAGE_PREF_NAME,
		          Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		prefsEditor.putString("processing_pkg", pkg_name);
	    prefsEditor.commit();
	}
	
	public synchronized static String getprocessingpkg(Context context)
	{
		SharedPreferences appSharedPrefs = context.getSharedPreferences(ApplicationRuntimeSettings.PACKAGE_PREF_NAME,
		          Context.MODE_PRIVATE);
		// Returns null when no processing package is stored.
		return appSharedPrefs.getString("processing_pkg", null);
	}
	
	public synchronized static void removeprocessingpkg(Context context)
	{
		SharedPreferences appSharedPrefs = context.getSharedPreferences(ApplicationRuntimeSettings.PACKAGE_PREF_NAME,
		          Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		prefsEditor.remove("processing_pkg");
		prefsEditor.commit();
	}
	public synchronized static void insertdevicescantext(Context context,String flag)
	{
		SharedPreferences appSharedPrefs = context.getSharedPreferences(ApplicationRuntimeSettings.PACKAGE_PREF_NAME,
		          Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		prefsEditor.putString(ApplicationRuntimeSettings.DEVICE_SCAN_TEXT, flag);
	    prefsEditor.commit();
	}
	
	public synchronized static String getdevicescantext(Context context)
	{
		SharedPreferences appSharedPrefs = context.getSharedPreferences(ApplicationRuntimeSettings.PACKAGE_PREF_NAME,
		          Context.MODE_PRIVATE);
		return appSharedPrefs.getString(ApplicationRuntimeSettings.DEVICE_SCAN_TEXT, null);
	}
	
	public synchronized static void removedevicescantext(Context context)
	{
		SharedPreferences appSharedPrefs = context.getSharedPreferences(ApplicationRuntimeSettings.PACKAGE_PREF_NAME,
		          Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		prefsEditor.remove(ApplicationRuntimeSettings.DEVICE_SCAN_TEXT);
		prefsEditor.commit();
	}
	/**
	 * Only true is ever written. The false state is the key's absence, because getcmd defaults to
	 * false and removecmd deletes the key.
	 */
	public synchronized static void insertcmd(Context context)
	{
		SharedPreferences appSharedPrefs = context.getSharedPreferences(ApplicationRuntimeSettings.PACKAGE_PREF_NAME,
		          Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		prefsEditor.putBoolean("cmd", true);
	    prefsEditor.commit();
	}
	
	public synchronized static boolean getcmd(Context context)
	{
		SharedPreferences appSharedPrefs = context.getSharedPreferences(ApplicationRuntimeSettings.PACKAGE_PREF_NAME,
		          Context.MODE_PRIVATE);
		return appSharedPrefs.getBoolean("cmd", false);
	}
	
	public synchronized static void removecmd(Context context)
	{
		SharedPreferences appSharedPrefs = context.getSharedPreferences(ApplicationRuntimeSettings.PACKAGE_PREF_NAME,
		          Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		prefsEditor.remove("cmd");
		prefsEditor.commit();
	}
	
	/**
	 * Opens the system uninstall screen for the "package:<id>" URI, and the user confirms there.
	 * Database and preference entries are not touched here. No FLAG_ACTIVITY_NEW_TASK is added, so
	 * the context should be an Activity.
	 */
	public static void deletePackgeFromSystem(final Context context,String pckgID)
	{
		Uri packageURI = Uri.parse("package:"+pckgID);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		context.startActivity(uninstallIntent);
	}
	
	/**
	 * Clears only the database rows. The preference status remains until removePckgInfoFromPref is
	 * called.
	 */
	public static void removePackageInfo(Context context,String packge)
	{
		removePackageInfoFromDB(context, packge);
	}
	
	public static void removePackageInfoFromDB(Context context,String packge)
	{
		// Gets the database through getAppdb, deletes the package's entry, then calls closeDb
		// before returning.
		ApplicationStatusDB db=ApplicationStatusDB.getAppdb(context);
		db.deletePackageInfo(packge);
		db.closeDb();
	}
	
	public synchronized static void removePckgInfoFromPref(Context context,String packge)
	{
		SharedPreferences appSharedPrefs = context.getSharedPreferences(ApplicationRuntimeSettings.PACKAGE_PREF_NAME,
		          Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		prefsEditor.remove(packge);
	    prefsEditor.commit();
	    
	    Logs.ic("Package "+packge+" Removed from shared pref ");
	}
	
	/**
	 * The status is keyed by package name alone, so each package holds at most one status and a
	 * later insert overwrites it.
	 */
	public synchronized static void insertPckgInfoInPref(Context context,String packge,String status)
	{
		SharedPreferences appSharedPrefs = context.getSharedPreferences(ApplicationRuntimeSettings.PACKAGE_PREF_NAME,
		          Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		prefsEditor.putString(packge, status);
	    prefsEditor.commit();
	    Logs.ic("Package "+packge+" Added to shared pref with status "+status);
	}
	
	public synchronized static String getPckgInfoPref(Context context,String packge)
	{
		SharedPreferences appSharedPrefs = context.getSharedPreferences(ApplicationRuntimeSettings.PACKAGE_PREF_NAME,
		          Context.MODE_PRIVATE);
		// Null when the package has no stored status.
		String val=appSharedPrefs.getString(packge, null);
		 Logs.ic("Package "+packge+" has status "+val);
		return val;
	}
	
	
	
	/**
	 * Busy loop of 200,000,000 empty iterations. It holds the calling thread for a time that
	 * depends on the CPU, not a fixed duration.
	 */
	public static void delay()
	{
		for (int i = 0; i < 200000000; i++)
		{
			
		}
	}
	/**
	 * time counts loop iterations, not milliseconds. Zero or a negative value returns at once.
	 */
	public static void delay(long time)
	{
		for (int i = 0; i < time; i++)
		{
			
		}
	}
	
	/**
	 * Same test as TextUtils.isEmpty: true for null or a zero-length string.
	 */
	public static boolean isEmpty(String str)
	{
		return (str == null || str.length() == 0);
	}
	
	/**
	 * Sorts the list in place, ignoring case. A null element throws in compare.
	 */
	public static void sortList(ArrayList<String> package_list)
	{
		
		Collections.sort(package_list, new Comparator<String>()
				{

					@Override
					public int compare(String object1, String object2) {
						return object1.compareToIgnoreCase(object2);
					
					}});
	}
	
	/**
	 * Each comparison loads both labels through the PackageManager, so sorting n items loads
	 * labels on the order of n log n times.
	 */
	public static void sortPackageList(List<PackageInfo> package_list,final Context mContext)
	{
		
		Collections.sort(package_list, new Comparator<PackageInfo>()
				{

					@Override
					public int compare(PackageInfo object1, PackageInfo object2) {
						
						String title1=object1.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
						String title2=object2.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
					
						
						
						return title1.compareToIgnoreCase(title2);
					
					}});
	}
	public static void sortApplicationInfoList(List<ApplicationInfo> package_list,final Context mContext)
	{
		
		Collections.sort(package_list, new Comparator<ApplicationInfo>()
				{

					@Override
					public int compare(ApplicationInfo object1, ApplicationInfo object2) 
					{
						String title1=object1.loadLabel(mContext.getPackageManager()).toString();
						String title2=object2.loadLabel(mContext.getPackageManager()).toString();
						return title1.compareToIgnoreCase(title2);
					}});
	}
	
/**
 * Orders by title, ignoring case. A null title throws in compare.
 */
public static void sortAppList(ArrayList<CApplicationsStatus> package_list)
	{
		
		Collections.sort(package_list, new Comparator<CApplicationsStatus>()
				{

					@Override
					public int compare(CApplicationsStatus object1, CApplicationsStatus object2) {
						
						String title1=object1.getTitle().toString();
						String title2=object2.getTitle().toString();
					
						return title1.compareToIgnoreCase(title2);
					
					}});
	}
	
	/**
	 * Joins the date in the user's date format and the time in the default locale's time format
	 * with one space. The two parts come from separate Date objects, so they can differ by a few
	 * milliseconds.
	 */
	public static String getDateTime(Context mContext)
	{
		Date date = new Date();
		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mContext);
		String currentDateTimeString = DateFormat.getTimeInstance().format(new Date());
		return dateFormat.format(date)+" "+currentDateTimeString;
		
	}
	public static String getDate(Context mcontext)
	{
		Date date = new Date();
		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mcontext);
		return dateFormat.format(date);
	}
	
	public static String getTime(Context mContext)
	{
		return DateFormat.getTimeInstance().format(new Date());
	}
	
	/**
	 * Streams the file in 64 KiB chunks and returns lowercase hex MD5 of 32 characters. On any
	 * exception it returns "", and the stream is closed in the finally block either way.
	 */
	public static String getMD5(File file)
	  {
		String md5 = "";
		byte[] buf = new byte[65536];
		BufferedInputStream bis = null;
		try
		{

		MessageDigest digester = MessageDigest.getInstance("MD5");
		bis = new BufferedInputStream(new FileInputStream(file));

		while (true)
		{
		int num_read = bis.read(buf);
		// read returns -1 only at end of stream. Any other count, zero included, feeds the digest
		// and loops.
		if (num_read == -1) break;

		digester.update(buf, 0, num_read);
		}

		md5 = encodeHex(digester.digest());
		}
		catch(Exception e)
		{
		e.printStackTrace();
		}
		finally
		{
		try
		{
		if (bis != null) bis.close();
		}
		catch(Exception e)
		{
		e.printStackTrace();
		}
		}

		return md5;
		}

		/**
		* Lowercase hex encoding of the given bytes.
		*/
		private static String encodeHex(byte[] bytes)
		{
		StringBuffer hex = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) 
		{
		// Pads single hex digits, so byte 0x05 becomes "05". Integer.toString with radix 16 gives
		// lowercase, unlike the uppercase output of gethash.
		if (((int) bytes[i] & 0xff) < 0x10) hex.append("0");
		hex.append(Integer.toString((int) bytes[i] & 0xff, 16));
		}

		return hex.toString();
		}
}
