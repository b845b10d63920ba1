package com.quavitra.rentevan.av.securesurfing;

import com.quavitra.rentevan.av.R;

/**
 * The secure surfing preferences of the tablet, whose manage entry opens the
 * tablet list of white listed urls.
 */
public class SecureSurfingPreferencesTablet extends SecureSurfingPreferences {

    /**
     * Only the preferences XML differs from SecureSurfingPreferences.
     */
    @Override
    protected int getPreferencesResource() {
	return R.xml.secure_surfing_preferences_tablet;
    }
}
