/*
 * Names used by AppUtil: two SharedPreferences file names and one key stored in the package_pref
 * file.
 */
package com.rentevan.baseproject.util;

public class ApplicationRuntimeSettings {
	
	   public final static String PACKAGE_PREF_NAME = "package_pref";
	   public final static String PRIVACY_PERCENTILE = "privacy_percentile";
	   public final static String DEVICE_SCAN_TEXT = "device_scan_text";
	   
}
