/*
 * Saves and reads the redirect page path in a private preference file named PREF_NAME under the
 * key REDIRECT_URL.
 */
package com.quavitra.rentevan.av.securesurfing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * This class is responsible for managing the URL redirect preference, the
 * values are stored in Shared pref.
 */
public class SecureSurfingPreference {
    public static final String PREF_NAME = "SECUR_WEB";

    public static final String REDIRECT_URL = "REDIRECT_URL";

    /**
     * commit writes synchronously, so a getRedirectUrl call right after this sees the new value.
     */
    public static void putRedirectUrl(Context context, String url) {
	SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
		Context.MODE_PRIVATE);
	SharedPreferences.Editor edt = pref.edit();
	edt.putString(REDIRECT_URL, url);
	edt.commit();
    }

    /**
     * Checks the default shared preferences, not the PREF_NAME file used by the other two methods.
     */
    public static boolean isPrefExist(Context context, String key) {
	SharedPreferences pref = PreferenceManager
		.getDefaultSharedPreferences(context);
	return pref.contains(key);
    }

    public static String getRedirectUrl(Context context) {
	SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
		Context.MODE_PRIVATE);
	// Gives "" when no path has been stored yet.
	return pref.getString(REDIRECT_URL, "");
    }
}
