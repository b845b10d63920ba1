/*
 * Settings screen with one checkbox that turns notifications off: it starts from the stored
 * preference, and each change is passed to NotificationService and then saved with PreferenceUtil.
 */
package com.quavitra.rentevan.av;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.quavitra.rentevan.av.util.PreferenceUtil;

public class RentevanSettings extends Activity{
	private CheckBox turnOffNotification;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rentevan_settings);
		turnOffNotification = (CheckBox) findViewById(R.id.notification);
		// The initial state is set before the listener is attached, so loading it does not trigger
		// an update or a save.
		if(PreferenceUtil.isNotificationOff(getApplicationContext())){
			turnOffNotification.setChecked(true);
		}
		else {
			turnOffNotification.setChecked(false);
		}

		turnOffNotification
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,

					boolean isChecked) {

				// Checked means notifications are off; the service is told first, then the choice
				// is stored for the next launch.
				NotificationService.updateNotification(isChecked);
				PreferenceUtil.setNotificationOff(RentevanSettings.this, isChecked);
			}
		});

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Skips the base implementation so an unhandled touch never closes the activity.
		return false;
	}

}
