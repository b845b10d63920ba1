/*
 * Runs the app's home screen, where each feature button either opens another screen, launches a
 * companion app when it is installed, or expands an inline panel that is inflated into that
 * feature's container and removed again on collapse. Clicks inside expanded panels all come back
 * through onClick, because findView makes the activity their listener. Scan progress, scan
 * completion, toasts, threat changes, removed packages and privacy percentile updates arrive as
 * broadcasts. The three receivers are registered in onStart and unregistered in onStop, and they
 * hand work to two main-thread handlers that redraw the progress panel, threat status and privacy
 * rank. onCreate also starts background services, schedules scans and may open the subscription
 * screen.
 */
package com.quavitra.rentevan.av;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevan.baseproject.db.ApplicationStatusDB;
import com.rentevan.baseproject.util.Logs;
import com.quavitra.rentevan.av.privacydashboard.AppGrades;
import com.quavitra.rentevan.av.privacydashboard.MalAppsPrivacyMeter;
import com.quavitra.rentevan.av.privacydashboard.PrivacyLeaks;
import com.quavitra.rentevan.av.schdulescan.SchdeuleScan;
import com.quavitra.rentevan.av.securesurfing.SecureSurfingPreferences;
import com.quavitra.rentevan.av.util.AppUtil;
import com.quavitra.rentevan.av.util.PackageUtil;
import com.quavitra.rentevan.av.util.PreferenceUtil;

public class RentevanUI extends Activity implements View.OnClickListener{
	

	/**
	 * Both handlers take their message codes as offsets from this base, so the five codes 1 to 5
	 * stay distinct even though UPDATE_PRIVACY_PERCENTILE goes to mHandler and the rest go to
	 * mProgresshandler.
	 */
	private static final int HANDLER_MESSAGE_BASE = 0;

	//Handler messages for the progress panel, threat status and privacy rank
	private static final int UPDATE_PRIVACY_PERCENTILE = HANDLER_MESSAGE_BASE + 1;
	private static final int UPDATE_PROGRESS_BAR = HANDLER_MESSAGE_BASE + 2;
	private static final int COMPLETE_DEVICE_SCAN = HANDLER_MESSAGE_BASE + 3;
	private static final int TOAST = HANDLER_MESSAGE_BASE + 4;
	private static final int UPDATE_THREATE_STATUS =HANDLER_MESSAGE_BASE + 5;
	/**
	 * Bundle key under which ProgressReceiver stores a progress value and mProgresshandler reads
	 * it back.
	 */
	private static final String INC = "inc";
	
	
	/**
	 * First-level feature buttons; each expand method hides its button and the matching collapse
	 * method shows it again.
	 */
	private ImageButton bCloudAV;
	private ImageButton bPrivacyDashboard;
	private ImageButton bSecureSurfing;
	private ImageButton bWifiSecurity;
	private ImageButton bBackupRestore;
	private ImageButton bSpamdefence;
	
	/**
	 * Containers that receive each feature's inflated panel; collapsing empties them with
	 * removeAllViews.
	 */
	private RelativeLayout lCloudAV;
	private RelativeLayout lPrivacydashboard;
	private RelativeLayout lSecureSurfing;
	private RelativeLayout lWifiSecurity;
	private RelativeLayout lBackupRestore;
	private RelativeLayout lSpamDefence;
	
	/**
	 * Values passed as the "mode" extra when the menu, help and info handlers open the info
	 * screens.
	 */
	private static final int ABOUT_US = 1;
	private static final int HELP = 2;
	private static final int FEEDBACK = 3;
	private static final int TERMS_OF_USE = 4;
	private static final int SETTINGS = 5;
	public final static int OP_BACKUP = 1;
    public final static int OP_RESTORE = 2;
	
	/**
	 * Holds the panel inflated by the most recent expand call; each expand overwrites it, so it
	 * refers to one panel at a time.
	 */
	private View view;
	private PrivacyPercentileReceiver mPrivacyPercentileReceiver;
	private ProgressReceiver mProgressReciever;
	private ThreatStausUpdate mThreateStatusUpdate;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Only the phone branch calls initializeComponents, so only that branch looks up the
		// feature button and container fields that the expand and collapse methods read.
		if(RentevanApplication.getInstance().isTablet()){
			setContentView(R.layout.rentevan_ui);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			((ImageButton)findViewById(R.id.sendbutton)).setVisibility(View.INVISIBLE);
			
		}else{			
			setContentView(R.layout.rentevan_ui);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			initializeComponents();
		}
		// The receivers are only created here; registration waits for onStart so that it pairs
		// with the unregistering in onStop.
		initializeRecievers();
		initializeStartups();
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		mPrivacyPercentileReceiver.registerReceiver();
		mProgressReciever.registerReceiver();
		mThreateStatusUpdate.registerReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rank and threat status are redrawn on each resume because updates broadcast while the
		// activity was stopped were never received.
		showdevicerank();
		showthreatstatus();
		// A scan that ended while the screen was stopped sent its completion unheard.
		if (!RentevanApplication.getInstance().isServiceRunning())
			showProgressPanel(false);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Each receiver registered in onStart is unregistered here to keep the pair balanced;
		// unregistering ThreatStausUpdate also drops both of its filters.
		unregisterReceiver(mPrivacyPercentileReceiver);
		unregisterReceiver(mProgressReciever);
		unregisterReceiver(mThreateStatusUpdate);
		// Clearing queued messages stops a broadcast that arrived just before stopping from
		// redrawing views after the activity has stopped.
		mProgresshandler.removeMessages(UPDATE_PROGRESS_BAR);
		mProgresshandler.removeMessages(COMPLETE_DEVICE_SCAN);
		mProgresshandler.removeMessages(TOAST);  
		mProgresshandler.removeMessages(UPDATE_THREATE_STATUS);
		mHandler.removeMessages(UPDATE_PRIVACY_PERCENTILE);
	}
	
	
	public void menu(View v){	
		// Items are matched by title against string resources, so a title that matches none of the
		// three opens nothing, yet the click is still reported as handled by returning true.
		PopupMenu popup = new PopupMenu(RentevanUI.this, v);
	    MenuInflater inflater = popup.getMenuInflater();
	    inflater.inflate(R.menu.menu, popup.getMenu());
	    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {   
	        @Override
	        public boolean onMenuItemClick(MenuItem item) {
	        	String action = item.getTitle().toString();              
                if (action.equals(getString(R.string.about_dialog_title))) {
                	Intent intent = new Intent(RentevanUI.this, RentevanInfo1.class);
                	intent.putExtra("mode", ABOUT_US);
                	RentevanUI.this.startActivity(intent);
                }else if (action.equals(getString(R.string.help_dialog_title))) {
                	Intent intent = new Intent(RentevanUI.this, RentevanInfo1.class);
                	intent.putExtra("mode", HELP);
                	RentevanUI.this.startActivity(intent);
             	}else if (action.equals(getString(R.string.terms_of_use_dialog_title))) {
             		Intent intent = new Intent(RentevanUI.this, RentevanInfo1.class);
                	intent.putExtra("mode", TERMS_OF_USE);
                	RentevanUI.this.startActivity(intent);
             	}
                return true;  
	        }  
	    });  
	    popup.show();
	}	
	
	public void feedback(View v){
		Intent intent=new Intent(RentevanUI.this, Feedback1.class);
		RentevanUI.this.startActivity(intent);
	}
	
	
	public void help(View v){
		Intent intent = new Intent(RentevanUI.this, RentevanInfo1.class);
    	intent.putExtra("mode", HELP);
    	RentevanUI.this.startActivity(intent);
	}
	
	
	
	/**
	 * Opens the Dashboard with "index" 1 and finishes this activity, so going back from the
	 * Dashboard does not return to this instance.
	 */
	public void onClickCloudantivirus(View v){
		
		
		Intent intent=new Intent(this, Dashboard.class);
		intent.putExtra("index", 1);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Same pattern as onClickCloudantivirus, with "index" 6.
	 */
	public void onClickPrivacy(View v){
		
		
		Intent intent=new Intent(this, Dashboard.class);
		intent.putExtra("index", 6);
		startActivity(intent);
		finish();
	}
	
	
	public void onClickSecureSurfingTablet(View v){	
		
		Intent intent=new Intent(getApplicationContext(), SecureSurfing.class);
			startActivity(intent);
		
	}
	/**
	 * If the app named by malwifi_pkg_name is installed, its launch intent is started; otherwise
	 * the in-app WifiSecurity screen opens. The phone handler onClickMalWifi expands a panel
	 * instead.
	 */
	public void onClickMalWifiTablet(View v){	
		

		String pkg = getString(R.string.malwifi_pkg_name);
			if(AppUtil.appInstalledOrNot(pkg,getApplicationContext())){
			Intent apprivaav = getPackageManager().getLaunchIntentForPackage(pkg);
			startActivity(apprivaav);
		}else{

			Intent intent=new Intent(getApplicationContext(), WifiSecurity.class);
			startActivity(intent);
		}
		
	}
	
	
	
	//FIRST LEVEL
		public void onClickCloudAntivirus(View v){
			expandCloudAV();
		}

		public void onClickPrivacyDashboard(View v){
			expandPrivacyDashboard();
		}
		
		public void onClickSecureSurfing(View v){
			expandSecureSurfing();
		}
		
		@Override
		public void onClick(View v){
			//SECOND LEVEL
			if (v.getId() == R.id.collapseCA) {
				collapseCloudAV();				
			}else if (v.getId() == R.id.ca_startscan) {
				startStopScandevice();
		    }else if (v.getId() == R.id.ca_schdulescan) {
		    	scheduleScan();
			}else if (v.getId() == R.id.ca_stopscan) {
				RentevanApplication.displayToast("Scanning stopped");
				startStopScandevice();
			}else if (v.getId() == R.id.collapsePBoard){
				collapsePrivacyDashboard();
			}else if (v.getId() == R.id.pboard_appsgrades){
				onClickAppsgrades();
			} 
			else if (v.getId() == R.id.pboard_privacyadvisor) {
				onClickPrivacyAdvisor();
			}
			else if (v.getId() == R.id.collapseSecureSurfing) {
				collapseSecureSurfing();
			}
			else if (v.getId() == R.id.collapseWifiSecurity) {
				collapseWifiSecurity();
			}
			else if (v.getId() == R.id.collapsespamdefense) {
				collapseSpamDefense();
			}
			else if (v.getId() == R.id.securesurfing_settings) {
				Intent i=new Intent(this,SecureSurfingPreferences.class);
				startActivity(i);
			}
			else if (v.getId() == R.id.malwifi_settings) {
				// The market: URI needs a store app. When no app handles it, startActivity throws,
				// and the catch retries the same intent with the https store page.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id="+ getString(R.string.malwifi_pkg_name)));
				try {
					startActivity(intent);
				} catch (Exception e) {
					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getString(R.string.malwifi_pkg_name)));
					startActivity(intent);
				}
			}
			
			else if (v.getId() == R.id.downloadbackup_restore) {
				 Intent intent = new Intent(Intent.ACTION_VIEW);
			     intent.setData(Uri.parse("market://details?id=" + getString(R.string.backuprestore_pkg_name)));
				 try {
					startActivity(intent);
				} catch (Exception e) {
					 intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getString(R.string.backuprestore_pkg_name)));
					 startActivity(intent);
				}
			}
			else if (v.getId() == R.id.collapseBnR) {
				collapseBackupRestore();				
			}
			else if (v.getId() == R.id.download_spamdefense) {
				// A short toast is shown before the store is opened, using the same
				// market-then-https fallback as the other download buttons.
				Toast.makeText(this,getString(R.string.mis_text44),Toast.LENGTH_SHORT).show();
				 Intent intent = new Intent(Intent.ACTION_VIEW);
			     intent.setData(Uri.parse("market://details?id=" + getString(R.string.s_spam_defense_package_name1)));
				 try {
					startActivity(intent);
				} catch (Exception e) {
					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getString(R.string.s_spam_defense_package_name1)));
					startActivity(intent);
				}
			}
		}
		
		private void expandCloudAV(){
			// Inflates a fresh panel into the container and wires its four buttons. It then
			// chooses the progress or result view based on whether the scan service is running, so
			// a scan started elsewhere shows its progress at once.
			bCloudAV.setVisibility(View.GONE);
			view = View.inflate(getApplicationContext(), R.layout.cloudantivirus, null);
			findView(view, R.id.collapseCA);	
			findView(view, R.id.ca_startscan);
			findView(view, R.id.ca_schdulescan);
			findView(view, R.id.ca_stopscan);
			
			lCloudAV.addView(view);
			if(!RentevanApplication.getInstance().isServiceRunning()){
				showProgressPanel(false);
			}else{
				showProgressPanel(true);
			}
		}
		
		private void collapseCloudAV(){
			// Removing every child of the container discards the inflated panel; the next expand
			// inflates a new one.
			bCloudAV.setVisibility(View.VISIBLE);
			lCloudAV.removeAllViews();	
		}
		private void scheduleScan(){
			Intent i = new Intent(this, SchdeuleScan.class);
			startActivity(i);
		}
		private void startStopScandevice(){
			// When no scan is running, shows the progress view, resets the bar to 0 and starts
			// ScanDeviceService. When a scan is running, stops the service and switches back to
			// the result view at once, without waiting for a completion broadcast.
			if(!RentevanApplication.getInstance().isServiceRunning()){
				showProgressPanel(true);
				ProgressBar pBar = (ProgressBar)findViewById(R.id.ca_progressbar);
				pBar.setProgress(0);
				Intent i = new Intent(this, ScanDeviceService.class);
				startService(i);
				Logs.ic("Onclick Start Scan device, Starting service");
			}else{
				stopService(new Intent(this, ScanDeviceService.class));
				Logs.ic("Onclick Stop Scan device, Stoping service");
				showProgressPanel(false);			
			}
		}
		/**
		 * Swaps the two result layouts and the two progress layouts by visibility. Hiding progress
		 * also redraws the threat status, so the result view shows current counts.
		 */
		private void showProgressPanel(boolean isShow){
			LinearLayout layout1 = (LinearLayout)findViewById(R.id.ca_layout1);
			LinearLayout layout2 = (LinearLayout)findViewById(R.id.ca_layout2);
			LinearLayout progress_layout1 = (LinearLayout)findViewById(R.id.ca_progress_layout1);
			LinearLayout progress_layout2 = (LinearLayout)findViewById(R.id.ca_progress_layout2);
						
			// Views are looked up across the whole activity; the method returns unchanged only
			// when both result layouts are missing or when either progress layout is missing.
			if (layout1 == null && layout2 == null) {
				return;
			}else if (progress_layout1 == null || progress_layout2 == null) {
				return;
			}else{
				if(!isShow){
					progress_layout1.setVisibility(View.GONE);
					progress_layout2.setVisibility(View.GONE);
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.VISIBLE);
					showthreatstatus();
				}else{
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.GONE);
				progress_layout1.setVisibility(View.VISIBLE);
				progress_layout2.setVisibility(View.VISIBLE);
				}
			}
		}
		
		/**
		 * Reads two counts from ApplicationStatusDB: apps whose status equals the s_malicious
		 * string, and apps with issues. With threats 0 and 4 apps with issues, the text is msg1 +
		 * " 4 " + msg2. With threats 3, it is msg3 + " 3 " + msg4, and the issue count is not
		 * shown.
		 */
		private void showthreatstatus(){
			ApplicationStatusDB db=  ApplicationStatusDB.getAppdb(this);
			// threats is final so the click listener below can capture it; that listener keeps
			// this call's count until the status is redrawn and a new listener replaces it.
			final int threats=db.totalscannedapps("status='"+getString(R.string.s_malicious)+"'");
			int totalAppsWithIssues=db.gettotalAppsWithIssues();
			TextView mThreatmsg=(TextView)findViewById(R.id.ca_status);
			TextView mDetails=(TextView)findViewById(R.id.ca_threat_details);
			// Both TextViews must be in the current hierarchy; otherwise nothing on screen
			// changes.
			if ((mThreatmsg == null) || (mDetails == null)) {
				return;
			}else{
				if(threats==0){
					mThreatmsg.setText(getString(R.string.s_current_threat_msg1)+" "+totalAppsWithIssues+" "+getString(R.string.s_current_threat_msg2));
				}else{
					mThreatmsg.setText(getString(R.string.s_current_threat_msg3)+" "+threats+" "+getString(R.string.s_current_threat_msg4));
				}
				mDetails.setVisibility(View.VISIBLE);
				// The anchor only styles the text as a link. Taps are handled by the click
				// listener, which opens MalAppsPrivacyMeter when threats is above 0 and
				// PrivacyLeaks otherwise.
				String link = "<a href=\"\">"+getString(R.string.s_tap_for_details)+"</a>";
				mDetails.setText(Html.fromHtml(link));
	            mDetails.setClickable(true);
	            mDetails.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(threats>0){
							Intent i = new Intent(RentevanApplication.getRentevanContext(), MalAppsPrivacyMeter.class);
		                	startActivity(i);
						}else{
							 Intent i = new Intent(RentevanApplication.getRentevanContext(), PrivacyLeaks.class);
							 startActivity(i);
						}
					}
				});
			}
			
		}
		
		
		
	/**
	 * Wires the panel's buttons and calls showdevicerank right after adding the panel, so the rank
	 * is drawn as soon as the panel appears.
	 */
	private void expandPrivacyDashboard(){
		bPrivacyDashboard.setVisibility(View.GONE);
		view = View.inflate(getApplicationContext(), R.layout.privacy_dashboard, null);
		findView(view, R.id.collapsePBoard);
		findView(view, R.id.pboard_privacyadvisor);
		findView(view, R.id.pboard_appsgrades);
		lPrivacydashboard.addView(view);
		showdevicerank();
	}
	
	private void collapsePrivacyDashboard(){
		bPrivacyDashboard.setVisibility(View.VISIBLE);
		lPrivacydashboard.removeAllViews();	
	}
	
	
	/**
	 * A percentile of -2 leaves the rank layout as it is; any other value is shown as a percentage
	 * between two message strings. For example, 72 shows "72% " in the green color resource and 49
	 * shows "49% " in red, since 50 is the inclusive threshold.
	 */
	private void showdevicerank(){
		long value = com.rentevan.baseproject.util.AppUtil.getprivacypercentile(this);
				if(value!=-2){
			LinearLayout layout=(LinearLayout)findViewById(R.id.ranklayout);
			// Returns if the rank layout or any of the three TextViews is missing; in the second
			// case the layout has already been made visible.
			if(layout==null){
				return ;
			}else{
				layout.setVisibility(View.VISIBLE);
				TextView t1=(TextView) findViewById(R.id.privacyrank1);
				TextView t2=(TextView) findViewById(R.id.privacyrank2);
				TextView t3=(TextView) findViewById(R.id.privacyrank3);
				if(t1==null||t2==null||t3==null){
					return ;
				}
				t1.setText(getString(R.string.privacy_percentile_msg1));
				t2.setText(Long.valueOf(value).toString()+"% ");
				if(value >= 50){
					t2.setTextColor(getResources().getColor(R.color.green));
				}else{
					t2.setTextColor(Color.RED);
				}
				t3.setText(getString(R.string.privacy_percentile_msg2));
			}
		}
	}
	
	/**
	 * Only the privacy percentile action, compared ignoring case, posts UPDATE_PRIVACY_PERCENTILE,
	 * so the redraw runs later in mHandler rather than inside the receiver.
	 */
	private void updatePackageList(String actionStr, String pkgName) {
		if("rentevan_update_privacy_percentile".equalsIgnoreCase(actionStr)){
			sendMessageToHandler(UPDATE_PRIVACY_PERCENTILE);
		}
	}
	
	private void sendMessageToHandler(int msgId) {
		mHandler.sendEmptyMessage(msgId);
	}
	
	private void onClickPrivacyAdvisor(){
		Intent intent=new Intent(RentevanUI.this, PrivacyLeaks.class);
		startActivity(intent);
		
	}
	
	private void onClickAppsgrades(){
		Intent intent=new Intent(RentevanUI.this, AppGrades.class);
		startActivity(intent);
		
	}
	
	private void expandSecureSurfing(){
		bSecureSurfing.setVisibility(View.GONE);
		view = View.inflate(getApplicationContext(), R.layout.secure_surfing, null);
		findView(view, R.id.collapseSecureSurfing);
		findView(view, R.id.securesurfing_settings);
		
		lSecureSurfing.addView(view);
	} 
	
	
	private void collapseSecureSurfing(){
		bSecureSurfing.setVisibility(View.VISIBLE);
		lSecureSurfing.removeAllViews();
		
	}
	
	
	 /**
	  * Launches the installed Wi-Fi app if present; otherwise expands the inline Wi-Fi security
	  * panel, whose settings button links to the store.
	  */
	 public void onClickMalWifi(View v){	
		    String pkg = getString(R.string.malwifi_pkg_name);
		    
			if(AppUtil.appInstalledOrNot(pkg,getApplicationContext())){
				
				Intent apprivaav = getPackageManager().getLaunchIntentForPackage(pkg);
				startActivity(apprivaav);
			}else{
				expandWifiSecurity();
			}
		}
	 private void expandWifiSecurity(){
		 	bWifiSecurity.setVisibility(View.GONE);
			view = View.inflate(getApplicationContext(), R.layout.wifi_security, null);
			findView(view, R.id.collapseWifiSecurity);
			findView(view, R.id.malwifi_settings);
			
			lWifiSecurity.addView(view);
		} 
		
		
		private void collapseWifiSecurity(){
			bWifiSecurity.setVisibility(View.VISIBLE);
			lWifiSecurity.removeAllViews();
			
		}
		
		
		
		 /**
		  * Same pattern as onClickMalWifi: launch the backup app when it is installed, or else
		  * expand a panel whose button opens its store page.
		  */
		 public void onClickBackupRestore(View v){	
			    String pkg = getString(R.string.backuprestore_pkg_name);
			    
				if(AppUtil.appInstalledOrNot(pkg,getApplicationContext())){
					
					Intent apprivaav = getPackageManager().getLaunchIntentForPackage(pkg);
					startActivity(apprivaav);
				}else{
					expandBackupRestore();
				}
			}
		 private void expandBackupRestore(){
			 	bBackupRestore.setVisibility(View.GONE);
				view = View.inflate(getApplicationContext(), R.layout.backuprestore, null);
				findView(view, R.id.collapseBnR);
				findView(view, R.id.downloadbackup_restore);
				
				lBackupRestore.addView(view);
			} 
			
			
			private void collapseBackupRestore(){
				bBackupRestore.setVisibility(View.VISIBLE);
				lBackupRestore.removeAllViews();
				
			}
			
			
			private void expandSpamDefense(){
			 	bSpamdefence.setVisibility(View.GONE);
				view = View.inflate(getApplicationContext(), R.layout.spamdefense, null);
				findView(view, R.id.collapsespamdefense);
				findView(view, R.id.download_spamdefense);
				
				lSpamDefence.addView(view);
			} 
			
			
			private void collapseSpamDefense(){
				bSpamdefence.setVisibility(View.VISIBLE);
				lSpamDefence.removeAllViews();
				
			}
			
			 /**
			  * With no spam defense package installed, the panel expands. Otherwise the button's
			  * long-click listener is cleared and the package's launch intent is started; if the
			  * package has no launch intent, nothing happens.
			  */
			 public void onClickSpamdefense(View v){	
				 String mpackage=getSpamdefenseinstalledPkg();
				 if(mpackage==null){
					expandSpamDefense();
				 }else{
					 	bSpamdefence.setOnLongClickListener(null);
						Intent spamdefence = this.getPackageManager().getLaunchIntentForPackage(mpackage);
						if(spamdefence!=null){
							startActivity(spamdefence);
							Logs.i("Spam defense activity started");
						}
					}
			}
			
		 
		 /**
		  * Checks four package names in the fixed order 3, 4, 1, 2 and returns the first one
		  * installed, so name3 wins when several are present. Returns null when none is installed.
		  */
		 public String getSpamdefenseinstalledPkg(){
			 if(PackageUtil.ispackageinstalled(this,getString(R.string.s_spam_defense_package_name3))){
				Logs.i("Spam defence package", getString(R.string.s_spam_defense_package_name3));
				return  getString(R.string.s_spam_defense_package_name3);
			}else if(PackageUtil.ispackageinstalled(this,getString(R.string.s_spam_defense_package_name4))){
				Logs.i("Spam defence package", getString(R.string.s_spam_defense_package_name4));
				return  getString(R.string.s_spam_defense_package_name4);
			}else if(PackageUtil.ispackageinstalled(this,getString(R.string.s_spam_defense_package_name1))){
				Logs.i("Spam defence package", getString(R.string.s_spam_defense_package_name1));
				return  getString(R.string.s_spam_defense_package_name1);
			}else if(PackageUtil.ispackageinstalled(this,getString(R.string.s_spam_defense_package_name2))){
				Logs.i("Spam defence package", getString(R.string.s_spam_defense_package_name2));
				return  getString(R.string.s_spam_defense_package_name2);
			}
			  return null;
		 }
	
	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so its
	 * messages run on the main thread where views can be changed.
	 */
	Handler mProgresshandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {  
			  			
			Bundle bundle = msg.getData();
			switch(msg.what){
			case UPDATE_PROGRESS_BAR:
					if (bundle != null) {
						int inc = bundle.getInt(INC);
						Logs.is("Increment by " + inc);
						ProgressBar pBar = (ProgressBar)findViewById(R.id.ca_progressbar);
						if (pBar != null) {
							// The value is passed straight to setProgress, so "data_inc" acts as
							// the absolute progress, not an amount added to the current value. A
							// missing bar, as when the panel is collapsed, skips the update.
							pBar.setProgress(inc);
						}
					}
				break;
				case COMPLETE_DEVICE_SCAN:
					showProgressPanel(false);
					break;
					case UPDATE_THREATE_STATUS:
						showthreatstatus();
						break;
				case TOAST:
					// msg.obj is the non-null string that ProgressReceiver attached from
					// "rentevan_toast_data".
					String command = (String)msg.obj;
					RentevanApplication.displayToast(command);
					break;
			}
		}
		
		
	};
	/**
	 * Handles only UPDATE_PRIVACY_PERCENTILE; any other code is ignored.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case UPDATE_PRIVACY_PERCENTILE:
					showdevicerank();
					break;
			}

		}
	};
	
	/**
	 * Listens for the "rentevan_update_privacy_percentile" action and passes it to
	 * updatePackageList, which posts the redraw.
	 */
	private class PrivacyPercentileReceiver extends BroadcastReceiver {
		void registerReceiver() {
			IntentFilter filter = new IntentFilter("rentevan_update_privacy_percentile");
			RentevanUI.this.registerReceiver(this, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionStr = intent.getAction();
			if("rentevan_update_privacy_percentile".equals(actionStr)){
				updatePackageList("rentevan_update_privacy_percentile",null);
			}
		}

	}
	
	/**
	 * Looks up the six feature buttons and their six containers in rentevan_ui; the expand and
	 * collapse methods depend on these fields.
	 */
	private void initializeComponents() {
		bCloudAV = (ImageButton)findViewById(R.id.bcloudantivirus);
		bPrivacyDashboard = (ImageButton)findViewById(R.id.bprivacydashboard);
		bSecureSurfing = (ImageButton)findViewById(R.id.bsecuresurfing);
		bWifiSecurity= (ImageButton)findViewById(R.id.bMalWifi);
		bBackupRestore= (ImageButton)findViewById(R.id.bBackupRestore);
		bSpamdefence=(ImageButton)findViewById(R.id.bspamdefence);
		
		
		lCloudAV = (RelativeLayout)findViewById(R.id.rcloudAntivirousLayout);
		lPrivacydashboard = (RelativeLayout)findViewById(R.id.rprivacydashboardLayout);
		lSecureSurfing = (RelativeLayout)findViewById(R.id.rSecureSurfingLayout);
		lBackupRestore= (RelativeLayout)findViewById(R.id.rBackupResotreLayout);
		lWifiSecurity= (RelativeLayout)findViewById(R.id.rWifiSecurityLayout);
		lSpamDefence=(RelativeLayout)findViewById(R.id.rSpamDefenseLayout);
	}
	
	/**
	 * Creating all three receivers here, before onStart, means the fields are set by the time
	 * onStart registers them.
	 */
	private void initializeRecievers() {
		mProgressReciever = new ProgressReceiver();
		mPrivacyPercentileReceiver = new PrivacyPercentileReceiver();
		mThreateStatusUpdate=new ThreatStausUpdate();
	}
	/**
	 * Makes the activity the click listener of the button with resId inside the given panel; an id
	 * not found there is skipped. The cast assumes any view with that id is an ImageButton.
	 */
	private void findView(View view, int resId){
		ImageButton button = (ImageButton) view.findViewById(resId);
		if( button != null){
			button.setOnClickListener(this);
		}
	}
	/**
	 * Runs on each onCreate, with every step guarded. The notification and secure surfing services
	 * start only when not running. The first scan runs once because its flag is saved right after
	 * the service starts. The scan schedule is set only when none exists. Last, the Subscribe
	 * screen opens on top when no subscription is recorded.
	 */
	private void initializeStartups() {
		
		
		if(!RentevanApplication.getInstance().isNotificationRunning()){
			Intent i = new Intent(this, NotificationService.class);
			startService(i);
			Logs.i("Start notificaion service");
		}
		
		if(!AppUtil.getfirstimemd5scan(this)){
			Intent i = new Intent(this, ScanDeviceService.class);
			startService(i);
			AppUtil.firstimemd5scandevice(this, true);
			Logs.i("First time md5 batch processing");
		}
		
		if(!SchdeuleScan.isSchduled(this)){
			SchdeuleScan.setSchduled(RentevanApplication.getRentevanContext());
			Logs.i("Schdule scan initialized");			
		}
		if(!RentevanApplication.getInstance().isSecureSurfingServiceRunning()){			
			startService(new Intent(this, SecureSurfingService.class));			
		}
		if(!PreferenceUtil.isSubscribe(getApplicationContext())){
			Intent intent=new Intent(this, Subscribe.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Turns three broadcast actions into mProgresshandler messages: progress values, scan
	 * completion and toast text.
	 */
	private class ProgressReceiver extends BroadcastReceiver {
		void registerReceiver() {
			IntentFilter filter = new IntentFilter("action_progess_update");
			filter.addAction("rentevan_complete_device_scan");
			filter.addAction("rentevan_toast_command");
			RentevanUI.this.registerReceiver(this, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("action_progess_update")){
				// -1 is the default when "data_inc" is missing, so such broadcasts are dropped,
				// and an actual value of -1 would be dropped too.
				int progress = intent.getIntExtra("data_inc", -1);
				if (progress != -1) {
					Logs.is("Recieved Increment " + progress);
					Bundle data = new Bundle();
					data.putInt(INC, progress);
					Message msg = mProgresshandler.obtainMessage(UPDATE_PROGRESS_BAR);			
					msg.setData(data);
					mProgresshandler.sendMessage(msg);
				}
			}else if(intent.getAction().equals("rentevan_complete_device_scan")){
				// Completion returns the Cloud AV panel to its result view, which also redraws the
				// threat status.
				Message msg = mProgresshandler.obtainMessage(COMPLETE_DEVICE_SCAN);			
				mProgresshandler.sendMessage(msg);
			}else if(intent.getAction().equals("rentevan_toast_command")){
				String command = intent.getStringExtra("rentevan_toast_data");
				// A toast broadcast without "rentevan_toast_data" is dropped.
				if(command != null) {
					Message msg = mProgresshandler.obtainMessage(TOAST);
					msg.obj = command;
					mProgresshandler.sendMessage(msg);
				}
			}
		}//end onReceive

	}
	
	
	
	/**
	 * These handlers open RentevanSettings, Feedback and RentevanInfo, while the popup menu,
	 * feedback and help handlers above open RentevanInfo1 and Feedback1 with the same mode values.
	 */
	public void onClickRentevanSettings(View v){
		Intent i = new Intent(this, RentevanSettings.class);
		startActivity(i);
	}
	public void onClickRentevanFeedback(View v){
		Intent i = new Intent(this, Feedback.class);
		startActivity(i);
	}
	
	public void onClickRentevanHelp(View v){
		Intent intent = new Intent(this, RentevanInfo.class);
    	intent.putExtra("mode", HELP);
    	this.startActivity(intent);
	}
	public void onClickRentevanInfo(View v){
		Intent intent = new Intent(this, RentevanInfo.class);
    	intent.putExtra("mode", ABOUT_US);
    	this.startActivity(intent);
	}
	public void onClickTermsofuse(View v){
		Intent intent = new Intent(this, RentevanInfo.class);
    	intent.putExtra("mode", TERMS_OF_USE);
    	this.startActivity(intent);
	}
	
	/**
	 * Every broadcast it receives, whether a threat update or a removed package, posts
	 * UPDATE_THREATE_STATUS so the counts are read again; the intent's contents are not inspected.
	 */
	private class ThreatStausUpdate extends BroadcastReceiver {
		void registerReceiver() {
			IntentFilter filter = new IntentFilter("action_threate_update");
				RentevanUI.this.registerReceiver(this, filter);
				// Package broadcasts carry package: data, so they need a filter with that scheme.
				IntentFilter removed = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
				removed.addDataScheme("package");
				RentevanUI.this.registerReceiver(this, removed);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			mProgresshandler.sendEmptyMessage(UPDATE_THREATE_STATUS);
		}
	}
}
