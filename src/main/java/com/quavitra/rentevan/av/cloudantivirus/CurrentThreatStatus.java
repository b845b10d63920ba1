/*
 * Shows a title-less summary of the last scan: it counts malicious and scanned apps and apps with
 * privacy issues from ApplicationStatusDB, then shows a secure or at-risk message with those
 * counts. Tapping the details link finishes the activity with RESULT_OK and an extra that tells
 * the caller which list to open. The OK button finishes with no result. All counts are read once
 * in onCreate and are not refreshed.
 */
package com.quavitra.rentevan.av.cloudantivirus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rentevan.baseproject.db.ApplicationStatusDB;
import com.quavitra.rentevan.av.R;

/**
 * Dialog showing the current threat status: threats found, apps with
 * privacy issues and total scanned apps.
 */
public class CurrentThreatStatus extends Activity {

	private TextView mThreatmsg;
	private TextView mThreatfound;
	private TextView mDetails;
	private TextView mTotalScaneedapps;
	private TextView mCDApps;
	/**
	 * Values put under CURRENTTHREATSTATUS: APPGRADES_STATUS when no threats were found,
	 * MALAPPSTHREAT_STATUS when at least one was.
	 */
	public static final int APPGRADES_STATUS = 1;
	public static final int MALAPPSTHREAT_STATUS = 2;
	public static final String CURRENTTHREATSTATUS = "current_threat_status";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clound_antivirus_current_threat_status);
		ApplicationStatusDB db = ApplicationStatusDB.getAppdb(this);
		
		// The argument is a SQL selection fragment built from the localized status string, so it
		// matches only rows whose stored status equals that same string; final so the click
		// listener can read it.
		final int threats=db.totalscannedapps("status='"+getString(R.string.s_malicious)+"'");
		// Rows whose status is neither safe nor malicious are left out of the scanned total.
		int totalscanned=db.totalscannedapps("status='"+getString(R.string.s_safe)+"'OR status='"+getString(R.string.s_malicious)+"'");
		int totalAppsWithIssues=db.gettotalAppsWithIssues();
		mThreatmsg=(TextView)findViewById(R.id.c_t_s_threatmsg);
		mThreatfound=(TextView)findViewById(R.id.c_t_s_threatfound);
		mDetails=(TextView)findViewById(R.id.c_t_s_threatdetails);
		mCDApps=(TextView)findViewById(R.id.c_t_s_cdapps);
		mTotalScaneedapps=(TextView)findViewById(R.id.c_t_s_totalapps);
		
		// The empty href only makes the text look like a link; the click is handled by the
		// listener set below.
		String link="<a href=\"\">"+getString(R.string.s_tap_for_details)+"</a>";
		mDetails.setText(Html.fromHtml(link));
		mDetails.setClickable(true);

		if(threats==0)
			mThreatmsg.setText(getString(R.string.s_system_is_secure)+" ");
		else		
			mThreatmsg.setText(getString(R.string.s_system_is_at_risk));
		
		// Hidden only when both counts are zero; INVISIBLE still keeps the view's space in the
		// layout.
		if(threats==0 && totalAppsWithIssues==0)
			mDetails.setVisibility(View.INVISIBLE);
		
		mThreatfound.setText(getString(R.string.s_threat_found)+" "+threats);
		mCDApps.setText(getString(R.string.s_apps_with_privacy_issues)+" "+totalAppsWithIssues);
		mTotalScaneedapps.setText(getString(R.string.s_total_scanned_apps)+" "+totalscanned);
		
		Button ok=(Button) findViewById(R.id.btnok);
		// MULTIPLY tints the existing button background with the color instead of replacing it.
		ok.getBackground().setColorFilter(getResources().getColor(R.color.buttons), PorterDuff.Mode.MULTIPLY);
		mDetails.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// For example, threats = 2 sends MALAPPSTHREAT_STATUS, while threats = 0 with some
				// privacy issues sends APPGRADES_STATUS.
				if(threats>0)
				{
					intent.putExtra(CURRENTTHREATSTATUS, MALAPPSTHREAT_STATUS);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				else
				{
				intent.putExtra(CURRENTTHREATSTATUS, APPGRADES_STATUS);
				setResult(Activity.RESULT_OK, intent);
				finish();
				}				
			}
		});

		ok.setText(getText(R.string.s_button_ok));
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// No setResult call here, so the caller receives RESULT_CANCELED.
				finish();					
			}
		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves every touch on the activity itself unconsumed.
		return false;
		
	}	

}
