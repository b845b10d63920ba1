package com.quavitra.rentevan.av.privacydashboard;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Shows the list of malicious apps in a screen of its own.
 */
public class MalAppsPrivacyMeter extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// On recreation the fragment manager restores the fragment itself; adding it again would
		// stack a second list.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(android.R.id.content, new MalAppsAppGradesFragment()).commit();
		}
	}
}
