package com.quavitra.rentevan.av;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;

import java.io.File;

public class RentevanUI1 extends Activity {

	public static final int OP_BACKUP = 1;
	public static final int OP_RESTORE = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both branches load the same layout, so the tablet check changes nothing about what is
		// shown.
		if (isTablet(this)) {
			setContentView(R.layout.rentevan_ui);
		} else {
			setContentView(R.layout.rentevan_ui);
		}
	}
	

    /**
     * Treats large and extra-large screen layouts as tablets.
     */
    public static boolean isTablet(Context context) {
    	boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
    	boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
    	return (xlarge || large);
	}
    

 
	

	/* This method is used to get the settings fromt shared preferences if they are set */

	protected void getSettingsOrSetDefault() {
		// Get folder from preferences
		boolean[] mFlags=null;
		// Stored flags are read first, so saving below writes back the current values, or the
		// defaults where nothing was set.
		mFlags = getFlagsFromSharedPreferencesOrGetDefault();
		SharedPreferences BNRSettings = getSharedPreferences("BNRSettings",
					MODE_PRIVATE);
	    String mFilePath;
		// An empty stored home path falls through to the default folder. A path that was never
		// saved comes back as the empty default too.
		if ((BNRSettings.getString("BNRHOME", "") != null) && !"".equals(BNRSettings.getString("BNRHOME", "")))
		{
			mFilePath = BNRSettings.getString("BNRHOME", "");
		}

		else {
			// "/BRU-Store/" is the default folder
			mFilePath = Environment.getExternalStorageDirectory()
					+ "/BRU-Store/";
			// Creates the default folder and any missing parents; the result of mkdirs is not
			// checked.
			new File(mFilePath).mkdirs();

		}

		// Persists the chosen path even when it was only the default, so later reads find an
		// explicit value.
		saveSettingsInSharedPreferences(mFilePath, mFlags);

	}

	/* This method is used to save the settings in shared preferences */

	public void saveSettingsInSharedPreferences(String path, boolean[] Flags) {
		SharedPreferences BNRSettings = getSharedPreferences("BNRSettings",
				MODE_PRIVATE);
		SharedPreferences.Editor BNRSettingsEditor = BNRSettings.edit();
		BNRSettingsEditor.putString("BNRHOME", path);
		// Flags must hold at least three entries in the order contacts, applications, pictures; a
		// shorter array throws.
		BNRSettingsEditor.putBoolean("switch_Contacts", Flags[0]);
		BNRSettingsEditor.putBoolean("switch_Applications", Flags[1]);
		BNRSettingsEditor.putBoolean("switch_Pictures", Flags[2]);
		BNRSettingsEditor.commit();

	}

	/*
	 * This method is used to get the flags for Contacts, Applications and
	 * Pictures from shared preferences
	 */

	protected boolean[] getFlagsFromSharedPreferencesOrGetDefault() {
		SharedPreferences BNRSettings = getSharedPreferences("BNRSettings", MODE_PRIVATE);
		// Defaults are contacts on, applications off and pictures off, giving the array order used
		// when saving.
		boolean t_Contacts = BNRSettings.getBoolean("switch_Contacts", true);
		boolean t_Applications = BNRSettings.getBoolean("switch_Applications", false);
		boolean t_Pictures = BNRSettings.getBoolean("switch_Pictures", false);

		boolean[] tFlags = new boolean[] { t_Contacts, t_Applications,	t_Pictures };

		return tFlags;
	}
	
	
	
	
}
