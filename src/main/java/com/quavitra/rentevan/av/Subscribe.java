/*
 * Checks the typed e-mail, posts the sign-up on a background thread and marks the app as
 * subscribed, so the launch screen stops opening this activity. The layout's buttons call
 * subscribe and later. Both set the same flag and differ only in the reminder alarm: subscribe
 * cancels it and later arms it.
 */
package com.quavitra.rentevan.av;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.quavitra.rentevan.av.schdulescan.Schedule;
import com.quavitra.rentevan.av.util.PreferenceUtil;
import com.rentevan.baseproject.util.httputil.PostSubScribtion;

/**
 * Free e-mail sign-up, shown at launch until the user subscribes or chooses later.
 */
public class Subscribe extends Activity {
	private EditText tname;
	private EditText temail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.subscription);
		tname = (EditText) findViewById(R.id.tName);
		temail = (EditText) findViewById(R.id.tEmail);
	}

	public void subscribe(View v) {
		String email = temail.getText().toString();
		// Only the e-mail is checked, so an empty name is still sent. On a failed check a toast is
		// shown and the screen stays open.
		if (!Feedback.isEmailValid(email)) {
			RentevanApplication.displayToast(getString(R.string.mis_text26));
			return;
		}
		PostSubScribtion subscribtion = new PostSubScribtion(RentevanApplication.getRentevanContext());
		subscribtion.setemail(email);
		subscribtion.setname(tname.getText().toString());
		// start() runs the post off the main thread, so the flag, toast and finish below do not
		// wait for the server's answer.
		subscribtion.start();
		PreferenceUtil.setSubscribe(getApplicationContext(), true);
		// Cancels any reminder armed by an earlier later, so it cannot reopen this screen after
		// the user has signed up.
		Schedule.cancelSubscription(getApplicationContext());
		RentevanApplication.displayToast(getString(R.string.sucessfully_subcribe));
		finish();
	}

	public void later(View v) {
		// The reminder alarm opens this screen again and clears the flag.
		PreferenceUtil.setSubscribe(getApplicationContext(), true);
		Schedule.schduleSubscription(getApplicationContext());
		finish();
	}
}
