/*
 * Checks the phone launcher on the default configuration. Launching it at once starts the
 * Subscribe activity. Tapping the cloud anti-virus button hides the button and fills the panel
 * with one child that holds the start-scan control. The collapse control then brings the button
 * back and empties the panel.
 */
package com.quavitra.rentevan.av;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RentevanUITest {

	@Test
	public void launcherStartsOnPhoneAndPanelExpandsAndCollapses() {
		RentevanUI home = Robolectric.buildActivity(RentevanUI.class).setup().get();
		assertEquals(Subscribe.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		View button = home.findViewById(R.id.bcloudantivirus);
		RelativeLayout panel = (RelativeLayout) home.findViewById(R.id.rcloudAntivirousLayout);
		// The scan control is absent before the tap, so the panel's content is inflated on demand
		// and not just hidden in the layout.
		assertNull(home.findViewById(R.id.ca_startscan));

		button.performClick();
		assertEquals(View.GONE, button.getVisibility());
		assertEquals(1, panel.getChildCount());
		assertNotNull(home.findViewById(R.id.ca_startscan));

		home.findViewById(R.id.collapseCA).performClick();
		assertEquals(View.VISIBLE, button.getVisibility());
		// A count of 0 after collapsing means the inflated child is removed, not merely made
		// invisible.
		assertEquals(0, panel.getChildCount());
	}
}
