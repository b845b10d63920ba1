package com.quavitra.rentevan.av.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in the "pref_util" file, separate from "package_pref".
 */
public class PreferenceUtil {

	public static final String PREF_NAME = "pref_util";
	public static final String NOTIFICATION_KEY = "notification_key";
	public static final String FIRST_TIME_KEY = "first_time_key";
	public static final String SUBSCRIBTION = "subscribtion";
	public static final String SUBSCRIBTIONLATER="subscribtion_email";
	

	/**
	 * @param mContext
	 * @return true if the notification icon is turned off
	 */
	public static boolean isNotificationOff(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(NOTIFICATION_KEY, true);
	}

	/**
	 * @param mContext
	 * @param value
	 *            true turns the notification icon off, false turns it on
	 */
	public static void setNotificationOff(Context mContext, boolean value) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(NOTIFICATION_KEY, value);
		edit.commit();
	}

	/**
	 * @param mContext
	 * @return if it is a first time launch than ture otherwise false
	 */
	public static boolean iswSecurityFirstTime(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		// Defaults to true when the key was never written.
		return preferences.getBoolean(FIRST_TIME_KEY,true);
	}

	/**
	 * @param mContext
	 * @param value
	 *            set it false once it is first time use
	 */
	public static void setwSecurityFirstTime(Context mContext, boolean value) {
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(FIRST_TIME_KEY, value);
		edit.commit();
	}
	
	public static boolean isSubscribe(Context mContext){
		SharedPreferences preferences = mContext.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		// Defaults to false, meaning not subscribed until setSubscribe(true) is stored.
		return preferences.getBoolean(SUBSCRIBTION,false);
		
	}
	public static void setSubscribe(Context mContext, boolean value){
		SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(SUBSCRIBTION, value);
		edit.commit();
	}

}
