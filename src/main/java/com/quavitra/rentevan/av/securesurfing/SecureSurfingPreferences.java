package com.quavitra.rentevan.av.securesurfing;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quavitra.rentevan.av.RentevanApplication;
import com.quavitra.rentevan.av.R;

/**
 * This activty shows the preference option for the secure surfing module,
 * Options are: enable or disable secure surfing, add or remove user defined
 * white list urls.
 */
public class SecureSurfingPreferences extends PreferenceActivity implements
	SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String PREF_NAME = "SecureSurfingSettings";
    public static final String KEY_SECURE_SURFING = "secure_surfing";
    public static final String KEY_WHITE_LIST = "whitelist";
    public static final String KEY_ADD_URLS_TO_WHITE_LIST = "add_urls";

    /**
     * this function initialize the preference manager object
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	PreferenceManager preferenceManager = getPreferenceManager();
	// Must run before addPreferencesFromResource. That way the checkboxes read and write the same
	// file that isSecureSurfing and isWhiteListEnabled read.
	preferenceManager.setSharedPreferencesName(PREF_NAME);
	preferenceManager
		.setSharedPreferencesMode(Context.MODE_PRIVATE);
	setContentView(R.layout.secure_surfing_settings_header);
	addPreferencesFromResource(getPreferencesResource());
	/**
	 * add listener to the preference menu
	 */
	Preference pref = findPreference(KEY_ADD_URLS_TO_WHITE_LIST);
	// Each click builds a new dialog, so alertdialog runs once per instance.
	pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

	    @Override
	    public boolean onPreferenceClick(Preference preference) {
		InputDialog inputDialog = new InputDialog(
			SecureSurfingPreferences.this);
		inputDialog.alertdialog();
		// Returning false lets the preference's normal click handling run as well.
		return false;
	    }
	});
    }

    /**
     * @return the preference screen shown by this activity
     */
    protected int getPreferencesResource() {
	return R.xml.secure_surfing_preferences;
    }

    /**
     * As the value is change for the secure suring prefernce the value must be
     * set in the shared variable in application, that value is used to enable
     * or disable whole securre surfing functionality.
     */
    @Override
    public void onSharedPreferenceChanged(
	    SharedPreferences sharedPreferences, String key) {
	if (key.equals(KEY_SECURE_SURFING)) {
	    // The default true matches the default in isSecureSurfing.
	    boolean state = sharedPreferences.getBoolean(key, true);
	    RentevanApplication.getInstance().setSecureSurfingEnabled(state);
	    if (!state) {
		Toast.makeText(getApplicationContext(),
			"Secure Surfing Disabled", Toast.LENGTH_SHORT).show();
	    }
	}

    }

    @Override
    protected void onResume() {
	super.onResume();
	// The listener is active only while this screen is in front. Changes made while it is paused
	// are not pushed to the application.
	getPreferenceScreen().getSharedPreferences()
		.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
	super.onPause();
	getPreferenceScreen().getSharedPreferences()
		.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * After user add uses the dialog to enter the whitelist insert the url in
     * the persistant storage and update the cache, after that enable the white
     * list option if not alrady.
     */
    class InputDialog extends Dialog {
	public InputDialog(Context context) {
	    super(context);
	}

	public void alertdialog() {
	    // Must come before setContentView, or Android rejects the window feature request.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.input);
	    Button saveButton = (Button) findViewById(R.id.saveButton);
	    Button cancelButton = (Button) findViewById(R.id.cancelButton);
	    final EditText input = (EditText) findViewById(R.id.url);

	    saveButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    String url = input.getText().toString();
		    if (TextUtils.isEmpty(url)) {
			RentevanApplication.displayToast("Empty url cannot be added");
		    } else if (url.toLowerCase().equals("http://")
			    || url.toLowerCase().equals("https://")) {
			RentevanApplication.displayToast("Invalid url");
		    } else if (!URLUtil.isValidUrl(url)) {
			RentevanApplication.displayToast("Invalid url");
		    } else {
			// enterd url is valid insert it in the
			// data base and cache
			WhiteList.insert(getApplicationContext(), url.toLowerCase());
			RentevanApplication.displayToast("Added to White list");
			// Dialog has no getSharedPreferences or findPreference, so these calls resolve to the
			// enclosing activity and its PREF_NAME file.
			SharedPreferences sharedPreferences = getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
			boolean enabled = sharedPreferences.getBoolean(
				KEY_WHITE_LIST, false);
			if (enabled == false) {
			    /**
			     * in case the white list is not enabled, enable
			     * it so that changes saved in database will take
			     * place. set the shared reference as well as the
			     * check box in preference screen to enable
			     */
			    SharedPreferences.Editor editor = sharedPreferences.edit();
			    editor.putBoolean(KEY_WHITE_LIST, true);
			    editor.commit();
			    CheckBoxPreference whiteListCheckBox = (CheckBoxPreference) findPreference(KEY_WHITE_LIST);
			    whiteListCheckBox.setChecked(true);
			}
			// The dialog closes only after a successful add. Invalid input leaves it open for
			// correction.
			InputDialog.this.dismiss();
		    }
		}
	    });
	    cancelButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    InputDialog.this.dismiss();
		}
	    });
	    show();
	}

    }

    /**
     * Secure surfing counts as on until the user turns it off.
     */
    public static boolean isSecureSurfing(Context context) {
	SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
		Context.MODE_PRIVATE);
	return pref.getBoolean(KEY_SECURE_SURFING, true);
    }

    /**
     * The white list counts as off until it is checked or a URL is added.
     */
    public static boolean isWhiteListEnabled(Context context) {
	SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
		Context.MODE_PRIVATE);
	return pref.getBoolean(KEY_WHITE_LIST, false);
    }
}
