/*
 * Collects an email address and a feedback text, checks both, and sends them through a Feedbackup
 * thread on the same feedback layout. The address is checked against a regex. Empty text is
 * rejected, and the text is cleaned with AppUtil.replace before it is sent. The screen shows a
 * confirmation toast and closes at once, without waiting for the send to finish.
 */
package com.quavitra.rentevan.av;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.rentevan.baseproject.util.AppUtil;
import com.rentevan.baseproject.util.Logs;
import com.rentevan.baseproject.util.httputil.Feedbackup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Feedback1 extends Activity {
	private EditText tfeedback;
	private EditText temail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		tfeedback = (EditText) findViewById(R.id.tfeedback);
		temail = (EditText) findViewById(R.id.tEmail);
	}

	/**
	 * Click handler. An empty or invalid email shows mis_text26, and empty feedback shows
	 * mis_text27; only when both pass is anything sent.
	 */
	public void sendfeedback(View v) {

		String email = temail.getText().toString();
		String feedback = tfeedback.getText().toString();
		if (!TextUtils.isEmpty(email)) {
			if (!isEmailValid(email)) {
				RentevanApplication
						.displayToast(getString(R.string.mis_text26));
			} else {
				if (TextUtils.isEmpty(feedback)) {
					RentevanApplication.displayToast(getString(R.string.mis_text27));
				} else {
					Logs.is("Feedback before removing special chars \n"
							+ feedback);
					feedback = AppUtil.replace(feedback);
					Logs.is("Feedback after removing special chars \n"
							+ feedback);

					Feedbackup feedbackup = new Feedbackup(
							RentevanApplication.getRentevanContext());
					feedbackup.setsubject(getString(R.string.mis_text28));
					feedbackup.setemail(email);
					feedbackup.setcomments(feedback);
					// The send runs on its own thread; the toast and finish() below do not wait
					// for it.
					feedbackup.start();

					RentevanApplication
							.displayToast(getString(R.string.mis_text25));
					finish();

				}

			}

		} else {
			RentevanApplication.displayToast(getString(R.string.mis_text26));
		}

	}

	// validating email id
	public static boolean isEmailValid(String email) {
		boolean isValid = false;

		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Touch events that reach the activity are reported as not handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
			return false;

	}
}
