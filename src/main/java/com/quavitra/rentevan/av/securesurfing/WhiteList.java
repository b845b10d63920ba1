package com.quavitra.rentevan.av.securesurfing;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class keeps the user defined white list: the urls are kept in a cache
 * shared with the manage screens and persisted in Shared pref.
 */
public class WhiteList {
    public static final String PREF_NAME = "WHITE_LIST";
    public static final String KEY_URLS = "urls";

    // one list for the whole process; the manage screens' adapters share it
    public static final List<String> userWhiteListCache = new ArrayList<String>();

    public static void loadFromSharedPref(Context context) {
	// Clearing first keeps the shared list equal to the stored set rather than adding to it.
	userWhiteListCache.clear();
	userWhiteListCache.addAll(getStored(context));
    }

    public static void insert(Context context, String url) {
	if (!userWhiteListCache.contains(url)) {
	    userWhiteListCache.add(url);
	}
	// The set from getStringSet must not be modified, so getStored returns a copy that is changed
	// and written back.
	Set<String> urls = getStored(context);
	urls.add(url);
	store(context, urls);
    }

    /**
     * Touches only the cache; the stored set is changed through removeAll.
     */
    public static void removeFromCache(String url) {
	userWhiteListCache.remove(url);
    }

    public static void removeAll(Context context, List<String> urls) {
	Set<String> stored = getStored(context);
	stored.removeAll(urls);
	store(context, stored);
    }

    private static Set<String> getStored(Context context) {
	SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
		Context.MODE_PRIVATE);
	return new HashSet<String>(pref.getStringSet(KEY_URLS,
		new HashSet<String>()));
    }

    private static void store(Context context, Set<String> urls) {
	SharedPreferences.Editor edt = context.getSharedPreferences(PREF_NAME,
		Context.MODE_PRIVATE).edit();
	edt.putStringSet(KEY_URLS, urls);
	// commit writes synchronously before returning.
	edt.commit();
    }
}
