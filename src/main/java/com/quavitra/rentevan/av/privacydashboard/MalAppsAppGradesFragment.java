/*
 * Shows the apps that the status database lists as malicious, one row per app with its label,
 * icon, scan status, date and privacy rank. Lifecycle callbacks, the two broadcast receivers and
 * the background threads post message codes to one Handler, and its handleMessage is where the
 * adapter's row list and package map change. On start the fragment rereads the database and
 * reconciles the rows against it. A loader thread then posts labels, icons and status records back
 * in stages, and the run ends with a sort. Tapping a row opens a detail screen chosen from its
 * status and rank, and the row's button starts a scan, starts an uninstall or shows a wait notice.
 */
package com.quavitra.rentevan.av.privacydashboard;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevan.baseproject.customtypes.CApplicationsStatus;
import com.rentevan.baseproject.db.ApplicationStatusDB;
import com.rentevan.baseproject.util.AppUtil;
import com.quavitra.rentevan.av.ApplicationInfoActivity;
import com.quavitra.rentevan.av.ApplicationInfoActivity1;
import com.quavitra.rentevan.av.ApplicationScanningService;
import com.quavitra.rentevan.av.RentevanApplication;
import com.quavitra.rentevan.av.RentevanPrivacyInfo;
import com.quavitra.rentevan.av.RentevanPrivacyInfo1;
import com.quavitra.rentevan.av.R;
import com.quavitra.rentevan.av.privacydashboard.widget.PrivacyRankingProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Also serves as the list's item-click listener and as a dialog cancel listener; the cancel
 * callback does nothing.
 */
public class MalAppsAppGradesFragment  extends Fragment implements AdapterView.OnItemClickListener, DialogInterface.OnCancelListener {
	
    private static final String TAG = "AppList";
	private boolean mJustCreated = true; // Set to false after first time loading
	private ListView mListView;
	private AppInfoAdapter mAppInfoAdapter;
	private LayoutInflater mInflater;
	private PackageManager mPm;
	private boolean mLoadLabelsFinished = false; // Set to true after load labels message is received
	private ResourceLoaderThread mResourceThread;
	private StatusUpdateThread mStatusThread;
	/**
	 * Static, so it is shared by every instance; each onCreateView reloads it from the system
	 * resources, and getView uses it for rows whose icon has not loaded.
	 */
	private static Drawable mDefaultAppIcon;
	private TextView tappinfo,thidden;	
	private boolean misStarted =  false;
	private	PackageIntentReceiver mReceiver; // Receiver for
												// package/external
												// application
												// add/delete messages
	private UpdateReceiver mUpdateReceiver; // Receiver for
												// package/external
												// application
												// status Updates
	private static final int HANDLER_MESSAGE_BASE = 0;
	// Message sent to initialize the public labels in adapter.
	private static final int INIT_PKG_INFO = HANDLER_MESSAGE_BASE + 1;
	// Message sent when app is removed/disabled.
	private static final int REMOVE_PKG = HANDLER_MESSAGE_BASE + 2;
	// Message sent when app is added/enabled, carries the pkgName in
	// the message data.
	private static final int ADD_PKG_START = HANDLER_MESSAGE_BASE + 3;
	// Message sent when labels are re-loaded.
	private static final int REFRESH_LABELS = HANDLER_MESSAGE_BASE + 4;
	// Message sent when icons are re-loaded.
	private static final int REFRESH_ICONS = HANDLER_MESSAGE_BASE + 7;
	// Message sent to indicate icons and labels are done
	// loading.
	private static final int REFRESH_DONE = HANDLER_MESSAGE_BASE + 5;
	// Message sent to the handler to indicate that the ResourceThread can
	// start loading next resource
	private static final int NEXT_LOAD_STEP = HANDLER_MESSAGE_BASE + 6;
	// Message sent to the handler to sort the app list.
	private static final int SORT_LIST = HANDLER_MESSAGE_BASE + 8;

	/**
	 * The message codes only need to be distinct because handleMessage switches on them. Any new
	 * code also needs a line in clearMessagesInHandler, or it can still be delivered after onStop.
	 */
	private static final int REFRESH_STATUS = HANDLER_MESSAGE_BASE + 9;
	private static final int UPDATE_STATUS = HANDLER_MESSAGE_BASE + 10;
	private static final int UPDATE_ADD = HANDLER_MESSAGE_BASE + 11;

	
	private static final int DLG_BASE = 0;  //dlgID list
	private static final int DLG_LOADING = DLG_BASE + 1;
	
	/**
	 * Bundle key under which the package name travels in a message's data; handleMessage reads it
	 * before the switch, so every case sees pkgName, or null when no data was set.
	 */
	private static final String ATTR_PKG_NAME = "p";
	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * creates the fragment. handleMessage runs there, and not on the worker threads that post to
	 * it, so every change to the adapter's list and map happens on that one thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String pkgName = null;
			if (data != null) {
				pkgName = data.getString(ATTR_PKG_NAME);
			}
			switch (msg.what) {
			// The reread runs only once initListView has cleared mJustCreated, so a view built
			// moments ago is not reconciled twice. Either way NEXT_LOAD_STEP follows, which starts
			// the resource loader unless labels are already done.
			case INIT_PKG_INFO: {
				// Reload the package list from the database.
				if (!mJustCreated){
					ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getActivity());
					List<ApplicationInfo> newList = db.getMaliciousPackages();
					db.closeDb();
						if (newList.size() == 0) {
							tappinfo.setVisibility(View.GONE);
							thidden.setVisibility(View.VISIBLE);
						}
						updateAppList(newList);
					}
					mHandler.sendEmptyMessage(NEXT_LOAD_STEP);
				}
				break;
			
			// A package the package manager can't find is dropped, because getApplicationInfo
			// throws in that case. Otherwise a row with label and icon is appended and the list
			// resorted. The pkgmap entry makes a later updateAppList count the package as
			// existing.
			case ADD_PKG_START: {
				misStarted = true;
				if (pkgName == null) {
					Log.w(TAG, "Ignoring message:ADD_PKG_START for null pkgName");
					break;
				}
				if (mAppInfoAdapter != null) {
					try {
						if (mPm.getApplicationInfo(pkgName, 0) == null)
							break;
					} catch (PackageManager.NameNotFoundException e) {
						Log.w(TAG, "Couldnt find application info for:" + pkgName);
						break;
					}
					ApplicationsStatus appInfo = new ApplicationsStatus(pkgName);
					appInfo.appName = loadLabel(pkgName).toString();
					appInfo.appIcon = loadIcon(pkgName);
					mAppInfoAdapter.mApplist.add(appInfo);
					mAppInfoAdapter.sort();
					mAppInfoAdapter.pkgmap.put(pkgName, pkgName);
					// Add it to the hash and resort	
				}
				break;
			}
			// Wraps the single name in a list so removal goes through removeFromList, which also
			// updates the empty-list text and refreshes the view.
			case REMOVE_PKG: {
				if (pkgName == null) {
					Log.w(TAG, "Ignoring message:REMOVE_PKG for null pkgName");
					break;
				}
				List<String> pkgList = new ArrayList<String>();
				pkgList.add(pkgName);
				mAppInfoAdapter.removeFromList(pkgList);
				break;
			}
			// The map holds at most MSG_PKG_SIZE labels, one chunk from the loader thread; rows
			// whose package is absent from the map keep their current name.
			case REFRESH_LABELS: {
				@SuppressWarnings("unchecked")
				Map<String, CharSequence> labelMap = (Map<String, CharSequence>) msg.obj;
				if (labelMap != null) {
					mAppInfoAdapter.bulkUpdateLabels(labelMap);
				}
				break;
			}
			case REFRESH_ICONS: {
				@SuppressWarnings("unchecked")
				Map<String, Drawable> iconMap = (Map<String, Drawable>) msg.obj;
				if (iconMap != null) {
					mAppInfoAdapter.bulkUpdateIcons(iconMap);
				}
				break;
			}
			// Marking labels finished turns the following NEXT_LOAD_STEP into a no-op. The flag is
			// only ever set to true, so this fragment instance does not restart the loader after
			// that. getView also starts wiring row buttons once it is set.
			case REFRESH_DONE: {
				mLoadLabelsFinished = true;
				mHandler.sendEmptyMessage(NEXT_LOAD_STEP);
				break;
			}
			// Also reached after each INIT_PKG_INFO. Before the first REFRESH_DONE it replaces any
			// loader still running with a fresh one.
			case NEXT_LOAD_STEP: {
				if (!mLoadLabelsFinished)
					initResourceThread();
				break;
			}			
			// The map holds every status record in the database; bulkUpdateStatus merges only
			// entries whose package is already a row, then the list is resorted by name.
			case REFRESH_STATUS:{
				@SuppressWarnings("unchecked")
				Map<String, CApplicationsStatus> statusmap = (Map<String, CApplicationsStatus>) msg.obj;
				if (statusmap != null) {
					mAppInfoAdapter.bulkUpdateStatus(statusmap);
				}
				mAppInfoAdapter.sort();
				break;
			}
			case SORT_LIST: {
					if (mAppInfoAdapter != null) {
						mAppInfoAdapter.sort();
					}
				break;
			}
			// Triggered by the scanning update action. It reads one package's record from the
			// database and merges its non-empty fields into the matching row.
			case UPDATE_STATUS: {
				if (pkgName == null) {
					Log.w(TAG, "Ignoring message:REMOVE_PKG for null pkgName");
					break;
				}
				ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getActivity());
				CApplicationsStatus status = db.getStatusRecord(pkgName);
				db.closeDb();
				if (status != null) {
					ApplicationsStatus app = ApplicationsStatus.convertTo(status, pkgName);
					mAppInfoAdapter.bulkUpdateStatus(app);
				}
				break;
			}
			// Like ADD_PKG_START, but the row is added only when the database holds a status
			// record for the package, and it starts with that record's status, date, malware name,
			// link and rank.
			case UPDATE_ADD: {
				// Add appname to local map
				if (mAppInfoAdapter != null) {
					if (pkgName == null) {
						Log.i(TAG, "Ignoring message:ADD_PKG for null pkgName");
						break;
					}
					try {
						if (mPm.getApplicationInfo(pkgName, 0) == null) {
							break;
						}
					} catch (PackageManager.NameNotFoundException e) {
						Log.w(TAG, "Couldnt find application info for:" + pkgName);
						break;
					}
					ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getActivity());
					CApplicationsStatus stat = db.getStatusRecord(pkgName);
					db.closeDb();
					if (stat != null) {
						ApplicationsStatus appInfo = ApplicationsStatus.convertTo(stat, pkgName);
						if (appInfo != null) {
							appInfo.appName = loadLabel(pkgName).toString();
							appInfo.appIcon = loadIcon(pkgName);
							mAppInfoAdapter.mApplist.add(appInfo);
							mAppInfoAdapter.sort();
							mAppInfoAdapter.pkgmap.put(pkgName, pkgName);
						}
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Builds the list from the database's malicious packages and wires the adapter at once. The
	 * resource and status loading that fills in names, icons and statuses starts later, from
	 * onStart.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// With no container the fragment has no UI to show. Returning null here skips every field
		// set below, and the lifecycle methods that follow rely on those fields.
		if(container == null){
			return null;
		}		
	    View root = inflater.inflate(R.layout.privacydashboard_privacymeter_malapps, container, false);
		// mPm and mInflater are used by the worker threads and by getView, so they must be set
		// before anything posts to the handler.
		mPm = getActivity().getPackageManager();
		mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mUpdateReceiver = new UpdateReceiver();
		mReceiver = new PackageIntentReceiver();
		mDefaultAppIcon = Resources.getSystem().getDrawable(android.R.drawable.sym_def_app_icon);
		tappinfo = (TextView) root.findViewById(R.id.malappinfo);
		thidden = (TextView)root.findViewById(R.id.hidden);
		tappinfo.setTextColor(getResources().getColor(R.color.orange));		
		thidden.setTextColor(getResources().getColor(R.color.orange));		
		// Each database access in this class opens the database, makes one query and closes it
		// again; the connection is not kept between calls.
		ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getActivity());
		List<ApplicationInfo> appList = db.getMaliciousPackages();
		db.closeDb();
		if (appList.size() == 0) {
			tappinfo.setVisibility(View.GONE);
			thidden.setVisibility(View.VISIBLE);
		}
		// Every row starts with only a package name; labels, icons and statuses arrive later
		// through the handler.
		mAppInfoAdapter = new AppInfoAdapter(appList);
		ListView lv = (ListView) root.findViewById(android.R.id.list);
		lv.setOnItemClickListener(this);
		lv.setSaveEnabled(true);
		lv.setItemsCanFocus(false);
		ColorDrawable divider = new ColorDrawable(Color.WHITE);
		lv.setDivider(divider);
		lv.setDividerHeight(1);
		lv.setFocusable(false);
		mListView = lv;
		// Initialize the list
		// A view created again, as after the back stack, needs the adapter again.
		mJustCreated = true;
		// Because mJustCreated was just set, this attaches the adapter and clears the flag. The
		// INIT_PKG_INFO posted from onStart therefore rereads the database.
		initListView();
	    return root;
	}

	/**
	 * Registration here pairs with unregistration in onStop, so each start and stop cycle leaves
	 * one registration per receiver.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Register Receiver.
		mReceiver.registerReceiver();
		mUpdateReceiver.registerReceiver();
		sendMessageToHandler(INIT_PKG_INFO);
	}

	/**
	 * When AppUtil.getcmd reports true for this activity, the flag is cleared first so the reload
	 * happens once per set.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (AppUtil.getcmd(getActivity())) {
			AppUtil.removecmd(getActivity());
			sendMessageToHandler(INIT_PKG_INFO);
		}		
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Threads are told to abort, and pending messages are dropped, so that no queued update
	 * touches the adapter while the fragment is stopped. A thread that has already posted may
	 * still have messages in flight until clearMessagesInHandler removes them.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (mResourceThread != null) {
			mResourceThread.setAbort();
		}
		if (mStatusThread != null) {
			mStatusThread.setAbort();
		}
		clearMessagesInHandler();
		// One unregister removes the receiver from both filters it was registered with in
		// PackageIntentReceiver.registerReceiver.
		getActivity().unregisterReceiver(mReceiver);
		getActivity().unregisterReceiver(mUpdateReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}
	
	/**
	 * Opens a detail screen chosen by the row's status. Statuses with no scan result go to the
	 * plain info screen with mode 2. Malicious apps and safe apps carry their rank to the privacy
	 * screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		ApplicationsStatus custom = mAppInfoAdapter.getItem(position);
		String status = custom.status;
		String title = custom.appName;
		String pkg = custom.pkgName;
		String advlink = custom.advlink;
		String malware = custom.malware;
		int rank = custom.rank;
		if (title == null) {
			title = pkg;
		}
		// The database is read on every tap, so a status change whose broadcast was missed still
		// shows correctly here.
		String storedStatus = getStatus(pkg);
		int mode;String message;
		// When the database status differs from the cached one, the row is corrected before the
		// detail screen opens, and the branches below pick the message from the stored status.
		if(status !=null && storedStatus !=null && !storedStatus.equalsIgnoreCase(status)){
			custom.status = storedStatus;
			status = storedStatus;
			mAppInfoAdapter.notifyDataSetChanged();
		}
		// A null status means no record was ever merged into this row, and it is treated like
		// "never scanned".
		if (status == null) {
			mode = 2;
			message = "\"" + title + "\" " + getString(R.string.s_c_a_never_scan);
			startintent(pkg,title,message,mode,advlink);
		} 
		else if (status.compareToIgnoreCase(getString(R.string.s_processing)) == 0) {
			mode = 2;
			message = getString(R.string.s_c_a_under_processing)+ " " + "\"" +
					title + " \"" + getString(R.string.s_c_a_under_processing1);
			startintent(pkg,title,message,mode,advlink);
		} 
		else if (status.compareToIgnoreCase(getString(R.string.s_queue)) == 0) {
			mode = 2;
			message = "\"" + title + "\" " + getString(R.string.s_c_a_queued);
			startintent(pkg,title,message,mode,advlink);
		}
		else if (status.compareToIgnoreCase(getString(R.string.s_malicious)) == 0) {
			mode = -1;
			message = "\"" + title + "\" " + getString(R.string.s_c_a_malicious_msg1)
					+ " " + malware + " " + getString(R.string.s_c_a_malicious_msg2);
			startintent(pkg,title,message,mode,advlink,rank);
		}
		else if (status.compareToIgnoreCase(getString(R.string.s_safe)) == 0) {
			// The rank grade picks the message. Grades A, B and C use mode 1 and grade D uses mode
			// -2. If getApptype returns anything else, no screen opens.
			if(PrivacyRankingProgressBar.getApptype(rank) == PrivacyRankingProgressBar.A){
				message = getString(R.string.s_rank_a_msg);
				mode = 1;
				startintent(pkg,title,message,mode,advlink,rank);
			}
			else if(PrivacyRankingProgressBar.getApptype(rank) == PrivacyRankingProgressBar.B){
				message = getString(R.string.s_rank_b_msg);
				mode = 1;
				startintent(pkg,title,message,mode,advlink,rank);
			}
			else if(PrivacyRankingProgressBar.getApptype(rank) == PrivacyRankingProgressBar.C){
				message = getString(R.string.s_rank_c_msg);
				mode = 1;
				startintent(pkg,title,message,mode,advlink,rank);
			}
			else if(PrivacyRankingProgressBar.getApptype(rank) == PrivacyRankingProgressBar.D){
				message = getString(R.string.s_rank_d_msg);
				mode = -2;
				startintent(pkg,title,message,mode,advlink,rank);
			}
		}

	}
	
	/**
	 * Sends the screens for rows without a scan result; the tablet check picks which activity
	 * class receives the same extras.
	 */
	private void startintent(String pkg,String title,String msg,int mode,String advlink){
		Intent intent;
		if (RentevanApplication.getInstance().isTablet()) {
		 intent = new Intent(getActivity(),
				ApplicationInfoActivity1.class);
		
		}
		else{
		intent = new Intent(getActivity(),
				ApplicationInfoActivity.class);
		}
		intent.putExtra("package", pkg);
		intent.putExtra("title", title);
		intent.putExtra("message", msg);
		intent.putExtra("adv_link", advlink);
		intent.putExtra("mode", mode);
		startActivity(intent);
	}
	/**
	 * Same as the five-argument form, but it targets the privacy info screens and adds the numeric
	 * rank under "rank".
	 */
	private void startintent(String pkg,String title,String msg,int mode,String advlink,int rank){
		Intent intent;
		if (RentevanApplication.getInstance().isTablet()) {
		 intent = new Intent(getActivity(),
				RentevanPrivacyInfo1.class);
		
		}
		else{
		intent = new Intent(getActivity(),
				RentevanPrivacyInfo.class);
		}
		intent.putExtra("package", pkg);
		intent.putExtra("title", title);
		intent.putExtra("message", msg);
		intent.putExtra("adv_link", advlink);
		intent.putExtra("rank", rank);
		intent.putExtra("mode", mode);
		startActivity(intent);
	}
	
	/**
	 * Reads only the "status" column for the package, and it opens and closes the database on each
	 * call.
	 */
	public String getStatus(String mPackage) {
		ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getActivity());
		String status = db.getStatusRecord("status", mPackage);
		db.closeDb();
		return status;
	}
	
	 /**
	  * Returns null when the package is no longer installed; getView then shows mDefaultAppIcon.
	  */
	 private Drawable loadIcon(String pkgName) {
			Drawable icon = null;
			try {
				ApplicationInfo info = mPm.getApplicationInfo(pkgName,0);
				icon = info.loadIcon(mPm);
			} catch (PackageManager.NameNotFoundException e) {
			}
			return icon;
		}
	 
	 /**
	  * Returns null for an uninstalled package. The handler cases call this only after
	  * getApplicationInfo succeeded, and bulkUpdateLabels skips null values.
	  */
	 private CharSequence loadLabel(String pkgName) {
			CharSequence label = null;
			try {
				ApplicationInfo info = mPm.getApplicationInfo(pkgName, 0);
				label = info.loadLabel(mPm);
			} catch (PackageManager.NameNotFoundException e) {
			}
			return label;
		}
	 
		/**
		 * A guarded one-time step. A second call in the same view life does nothing, so the
		 * adapter is not reattached and the list keeps its scroll state.
		 */
		private void initListView() {	
			// Get rid of the loading message
			if (mJustCreated) {
				mJustCreated = false;
				mListView.setAdapter(mAppInfoAdapter);
				dismissLoadingMsg();
			}
		}

		private void showLoadingMsg() {
		}

		private void dismissLoadingMsg() {
		}
	 
		/**
		 * Reconciles rows with a fresh database list. New packages are queued as UPDATE_ADD
		 * messages, and rows the database no longer lists are removed. For example, rows {a, b}
		 * and a list [a, c] queue c for adding, keep a and remove b.
		 */
		private boolean updateAppList(List<ApplicationInfo> newList) {
			boolean needSort = false;
			if (newList != null) {
				Set<String> existingList = new HashSet<String>();
				int N = newList.size();
				// Walk through the list and add new packages
				for (int i = N - 1; i >= 0; i--) {
					ApplicationInfo info = newList.get(i);
					String pkgName = info.packageName;
					// A package not in the list yet is added through the add action, which reads
					// its status; with no adapter or map, UPDATE_ADD adds nothing.
					if (mAppInfoAdapter == null || mAppInfoAdapter.pkgmap == null) {
						updatePackageList("rentevan_scanning_add_action_",
								pkgName);
						newList.remove(i);
						needSort = true;
						continue;
					}
					// Only packages found in pkgmap go into existingList. Packages just queued are
					// not in pkgmap yet, so the stale pass below does not touch them.
					String pkg = mAppInfoAdapter.pkgmap.get(pkgName);
					if(pkg != null){
						existingList.add(pkgName);
					} else {
						updatePackageList("rentevan_scanning_add_action_",
								pkgName);
						newList.remove(i);
						needSort = true;
					}
				}
				// Stale names are collected first and removed afterwards, because removePkgBase
				// deletes from pkgmap and doing that while iterating its keySet would throw.
				List<String> deletedList = null;
				if (mAppInfoAdapter != null && mAppInfoAdapter.pkgmap != null) {
					Set<String> staleList = mAppInfoAdapter.pkgmap.keySet();
					for(String pkgName:staleList){
						if (!existingList.contains(pkgName)) {
							if (deletedList == null) {
								deletedList = new ArrayList<String>();
							}
							deletedList.add(pkgName);
							needSort = true;
						}
					}
				}
				if(deletedList != null)
					mAppInfoAdapter.removeFromList(deletedList);
			}
			return needSort;
		}
		
	 /**
	  * Turns an action string into a handler message carrying the package name, so all list
	  * changes run on the handler's thread. An action with no matching branch posts nothing.
	  */
	 private void updatePackageList(String actionStr, String pkgName) {
			if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(actionStr)) {
				Bundle data = new Bundle();
				data.putString(ATTR_PKG_NAME, pkgName);
				sendMessageToHandler(REMOVE_PKG, data);
			} else if ("rentevan_scanning_update_action".equalsIgnoreCase(actionStr)) {
				Bundle data = new Bundle();
				data.putString(ATTR_PKG_NAME, pkgName);
				sendMessageToHandler(UPDATE_STATUS, data);
			} else if ("rentevan_scanning_add_action_".equalsIgnoreCase(actionStr)) {
				Bundle data = new Bundle();
				data.putString(ATTR_PKG_NAME, pkgName);
				sendMessageToHandler(UPDATE_ADD, data);
			}
		}

		private void sendMessageToHandler(int msgId, int arg1) {
			Message msg = mHandler.obtainMessage(msgId);
			msg.arg1 = arg1;
			mHandler.sendMessage(msg);
		}

		/**
		 * Removes every message code handleMessage acts on.
		 */
		private void clearMessagesInHandler() {
			mHandler.removeMessages(INIT_PKG_INFO);
			mHandler.removeMessages(REMOVE_PKG);
			mHandler.removeMessages(ADD_PKG_START);
			mHandler.removeMessages(REFRESH_LABELS);
			mHandler.removeMessages(REFRESH_ICONS);
			mHandler.removeMessages(REFRESH_DONE);
			mHandler.removeMessages(NEXT_LOAD_STEP);
			mHandler.removeMessages(SORT_LIST);
			mHandler.removeMessages(REFRESH_STATUS);
			mHandler.removeMessages(UPDATE_STATUS);
			mHandler.removeMessages(UPDATE_ADD);
		}

		private void sendMessageToHandler(int msgId, Bundle data) {
			Message msg = mHandler.obtainMessage(msgId);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}

		private void sendMessageToHandler(int msgId) {
			mHandler.sendEmptyMessage(msgId);
		}

		/**
		 * Gives the thread a copy of the row list, so rows added or removed on the handler's
		 * thread don't disturb its iteration. With no rows the thread is never started, so no
		 * REFRESH_DONE arrives until rows exist and another NEXT_LOAD_STEP is handled.
		 */
		private void initResourceThread() {
			if (mResourceThread != null && mResourceThread.isAlive()) {
				mResourceThread.setAbort();
			}
			mResourceThread = new ResourceLoaderThread();
			List<ApplicationsStatus> appList = mAppInfoAdapter.getBaseAppList();
			if ((appList != null) && (appList.size() > 0))
				mResourceThread.loadAllResources(new ArrayList<ApplicationsStatus>(appList));
		}
		
		/**
		 * Replaces any running status thread with a fresh one that reloads all status records and
		 * then asks for a sort.
		 */
		private void initStatusThread() {
			if (mStatusThread != null && mStatusThread.isAlive()) {
				mStatusThread.setAbort();
			}
			mStatusThread = new StatusUpdateThread();
			mStatusThread.start();
		}

	 /**
	  * Turns package removal and external-storage availability broadcasts into handler messages.
	  */
	 private class PackageIntentReceiver extends BroadcastReceiver {

			/**
			 * Two filters are needed because removal broadcasts carry package: data, while the
			 * external-storage broadcasts carry no data and would not match a filter that has a
			 * data scheme.
			 */
			void registerReceiver() {
				IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
				filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
				filter.addDataScheme("package");
				getActivity().registerReceiver(this, filter);
				IntentFilter sdFilter = new IntentFilter();
				sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
				sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
				getActivity().registerReceiver(this, sdFilter);
			}

			/**
			 * For removal, the package name is the scheme-specific part of the package: URI.
			 */
			@Override
			public void onReceive(Context context, Intent intent) {
				String actionStr = intent.getAction();
				if (Intent.ACTION_PACKAGE_REMOVED.equals(actionStr)) {
					Uri data = intent.getData();
					String pkgName = data.getEncodedSchemeSpecificPart();
					updatePackageList(actionStr, pkgName);
				} else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE
						.equals(actionStr)
						|| Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE
								.equals(actionStr)) {
					// External-storage broadcasts list the affected packages in an extra; an empty
					// or missing list is ignored.
					String[] pkgList = intent
							.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
					if (pkgList == null || pkgList.length == 0) {
						// Ignore
						return;
					}
					for (String pkgName : pkgList) {
						updatePackageList(Intent.ACTION_PACKAGE_REMOVED, pkgName);
						updatePackageList(Intent.ACTION_PACKAGE_ADDED, pkgName);
					}
				}
			}
		}
	 
	 /**
	  * Listens only for the scanning add action. The package name comes from the
	  * "rentevan_scanning_update_package" extra, and the action routes to UPDATE_ADD in
	  * updatePackageList.
	  */
	 private class UpdateReceiver extends BroadcastReceiver {
			void registerReceiver() {

				IntentFilter filter = new IntentFilter("rentevan_scanning_add_action_");
				getActivity().registerReceiver(this, filter);
			}

			@Override
			public void onReceive(Context context, Intent intent) {
				String actionStr = intent.getAction();
				if ("rentevan_scanning_add_action_".equals(actionStr)) {
					String pkgName = intent.getStringExtra("rentevan_scanning_update_package");
					updatePackageList(actionStr, pkgName);
				}
			}
		}
	 
	 /**
	  * One adapter row. appName and appIcon stay null until loaded, and status stays null until a
	  * database record is merged, which the adapter shows as never scanned.
	  */
	 private static class ApplicationsStatus {  // Class to keep track of application information.

			public String appName;
			public String pkgName;
			public Drawable appIcon;
			private String status;
			private String date;
			private String malware;
			private String advlink;
			private String summary;
			private int rank = ApplicationStatusDB.DEFAULT_RANK;

			public ApplicationsStatus(String pkg) {
				pkgName = pkg;
			}

			public String getStatus() {
				return status;
			}

			public String getDate() {
				return date;
			}

			/**
			 * Merges only fields that are set in arg, so a partial record does not erase known
			 * values. A rank equal to DEFAULT_RANK counts as "not set" and keeps the current rank.
			 */
			public void refresh(ApplicationsStatus arg) {
				if (arg != null) {
					if (arg.status != null)
						status = arg.status;
					if (arg.date != null)
						date = arg.date;
					if (arg.malware != null)
						malware = arg.malware;
					if (arg.advlink != null)
						advlink = arg.advlink;
					if (arg.summary != null)
						summary = arg.summary;
					if (arg.rank != ApplicationStatusDB.DEFAULT_RANK)
						rank = arg.rank;
				}
			}

			public void refreshIcon(Drawable icon) {
				if (icon != null) {
					appIcon = icon;
				}
			}

			public void refreshLabel(String label) {
				if (label != null) {
					appName = label;
				}
			}
			/**
			 * Copies status, date, malware name, advisory link and rank from the database record;
			 * summary is left null.
			 */
			public static ApplicationsStatus convertTo(CApplicationsStatus status,
					String pkg) {
				ApplicationsStatus app = new ApplicationsStatus(pkg);
				app.status = status.getStatus();
				app.date = status.getDate();
				app.malware = status.getMalware();
				app.advlink = status.getAdvLink();
				app.rank = status.getRank();
				return app;
			}
		}
	 
	 // ViewHolder pattern
		static class AppViewHolder {
			/**
			 * Caches a row's child views in the row's tag, so getView looks each one up only when
			 * the row is first inflated.
			 */
			TextView appName;
			ImageView appIcon;
			TextView app_status;
			TextView app_date;
			TextView app_lastScan;
			Button app_scanButton;
			PrivacyRankingProgressBar app_rank_alphabest;
			PrivacyRankingProgressBar app_rank_bars;
		}

	 /**
	  * Backs the list. mApplist is the row order that ListView shows, and pkgmap lists which
	  * package names have rows. Add and remove paths update both together, and updateAppList
	  * relies on that.
	  */
	 class AppInfoAdapter extends BaseAdapter{
			private static final int TYPE_SCANED = 0;
			private static final int TYPE_REMOVE = 1;
			private static final int TYPE_NEVER_SCAN = 2;
			private static final int TYPE_IN_PROCESSING = 3;
			private static final int TYPE_IN_PROCESSING_LASTSCANNED = 4;
			private static final int TYPE_IN_QUEUE = 5;
			private static final int TYPE_IN_QUEUE_LASTSCANNED = 6;
			/**
			 * ListView requires every getItemViewType value to be below this count, so with types
			 * 0 to 6 the count is 7.
			 */
			private static final int TYPE_MAX_COUNT = TYPE_IN_QUEUE_LASTSCANNED + 1;
			public List<ApplicationsStatus> mApplist= new ArrayList<ApplicationsStatus>();
			/**
			 * Maps each package name to itself and serves only as a membership set for
			 * updateAppList.
			 */
			public Map<String, String> pkgmap = new HashMap<String, String>();
			/**
			 * Adds one bare row per ApplicationInfo, in list order; no sort happens until a later
			 * sort() call.
			 */
			public AppInfoAdapter(List<ApplicationInfo> list) {
				// initialize the app list with the apps.
				for(ApplicationInfo item:list){
			        ApplicationsStatus appinfo = new ApplicationsStatus(item.packageName);	
		        	mApplist.add(appinfo);
		        	pkgmap.put(item.packageName, item.packageName);
				}
			}

			/**
			 * Calls notifyDataSetChanged only if at least one row's package was in the map.
			 */
			public void bulkUpdateLabels(Map<String, CharSequence> map) {
				if (map != null) {
					boolean changed = false;
					for (ApplicationsStatus appinfo: mApplist) {
						if (appinfo != null) {
							CharSequence label = map.get(appinfo.pkgName);
							if (label != null) {
								appinfo.refreshLabel(label.toString());
								changed = true;
							}
						}
					}
					if (changed) {
						notifyDataSetChanged();
					}
				}
			}

			/**
			 * Converts each matching database record to a row object and merges it with refresh,
			 * so empty fields in the record leave the row's values alone.
			 */
			public void bulkUpdateStatus (Map<String, CApplicationsStatus> list) {
				if (list != null) {
					boolean changed = false;
					for (ApplicationsStatus appinfo : mApplist) {
						if (appinfo != null) {
							CApplicationsStatus status = list.get(appinfo.pkgName);
							if (status != null) {
								ApplicationsStatus app = ApplicationsStatus.convertTo(status, appinfo.pkgName);
								appinfo.refresh(app);
								changed = true;
							}
						}
					}
					if (changed) {
						notifyDataSetChanged();
					}
				}
			}
			/**
			 * Matches package names without regard to case and updates only the first matching
			 * row.
			 */
			public void bulkUpdateStatus(ApplicationsStatus app) {
				if (app != null) {
					boolean changed = false;
					for (ApplicationsStatus appinfo : mApplist) {
						if (appinfo != null && app.pkgName.equalsIgnoreCase(appinfo.pkgName)) {
							appinfo.refresh(app);
							changed = true;
							break;
						}
					}
					if (changed) {
						notifyDataSetChanged();
					}
				}
			}
			/**
			 * Marks the list changed for every non-null row even when the map has no icon for it;
			 * refreshIcon keeps the old icon in that case.
			 */
			public void bulkUpdateIcons(Map<String, Drawable> icons) {
				if (icons != null) {
					boolean changed = false;
					for (ApplicationsStatus appinfo : mApplist) {
						if (appinfo != null) {
							Drawable icon = icons.get(appinfo.pkgName);
							appinfo.refreshIcon(icon); // ok if icon == null
							changed = true;
						}
					}
					if (changed) {
						notifyDataSetChanged();
					}
				}
			}

			public List<ApplicationsStatus> getBaseAppList() {
				return mApplist;
			}

			/**
			 * Sorting runs on the handler's thread and refreshes the view, since row positions
			 * change.
			 */
			public void sort() {
				if (mApplist != null) {
					sortList(mApplist);
					notifyDataSetChanged();
				}
			}
			
			/**
			 * Orders rows by label, or by package name until the label loads, ignoring case. For
			 * example, "maps" sorts before "Notes". When either side or its name is null the
			 * comparator returns -1.
			 */
			public void sortList(List<ApplicationsStatus> list){
				Collections.sort(list, new Comparator<ApplicationsStatus>() {
					@Override
					public int compare(ApplicationsStatus object1, ApplicationsStatus object2) {
						int res = -1;
						if (object1 != null && object2 != null) {
							String s1, s2;
							if (object1.appName == null) {
								s1 = object1.pkgName;
							} else {
								s1 = object1.appName.toString();
							}
							if (object2.appName == null) {
								s2 = object2.pkgName;
							} else {
								s2 = object2.appName.toString();
							}
							if (s1 != null && s2 != null) {
								res = s1.compareToIgnoreCase(s2);
							}
						}
						return res;
					}
				});
			}
			@Override
			public int getCount() {
				return mApplist.size();
			}
			
			@Override
			public int getViewTypeCount() {
				return TYPE_MAX_COUNT;
			}

			/**
			 * Status strings are compared, ignoring case, against the localized resource strings,
			 * so records and resources must use the same wording. Processing and queued rows are
			 * split by whether a date from an earlier scan exists. A status matching none of the
			 * strings falls back to TYPE_NEVER_SCAN.
			 */
			@Override
			public int getItemViewType(int position) {
				int res = TYPE_NEVER_SCAN;
				if (mApplist!= null) {
					ApplicationsStatus status = mApplist.get(position);
					if (status == null || status.getStatus() == null) {
						res = TYPE_NEVER_SCAN;
					} else if (status.getStatus().compareToIgnoreCase(
							getString(R.string.s_safe)) == 0) {
						res = TYPE_SCANED;
					} else if (status.getStatus().compareToIgnoreCase(
							getString(R.string.s_malicious)) == 0) {
						res = TYPE_REMOVE;
					} else if (status.getStatus().compareToIgnoreCase(
							getString(R.string.s_processing)) == 0
							&& status.getDate() == null) {
						res = TYPE_IN_PROCESSING;
					} else if (status.getStatus().compareToIgnoreCase(
							getString(R.string.s_processing)) == 0
							&& status.getDate() != null) {
						res = TYPE_IN_PROCESSING_LASTSCANNED;
					} else if (status.getStatus().compareToIgnoreCase(
							getString(R.string.s_queue)) == 0
							&& status.getDate() == null) {
						res = TYPE_IN_QUEUE;
					} else if (status.getStatus().compareToIgnoreCase(
							getString(R.string.s_queue)) == 0
							&& status.getDate() != null) {
						res = TYPE_IN_QUEUE_LASTSCANNED;
					}
				}
				return res;
			}
			
			/**
			 * Returns null when the list is empty; onItemClick reads fields from the result
			 * without a null check.
			 */
			@Override
			public ApplicationsStatus getItem(int position) {
				return (mApplist == null || mApplist.size() == 0) ? null : mApplist.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			/**
			 * Rows are recycled across types, so each case resets the colors and visibility it
			 * depends on instead of trusting what the recycled view still shows.
			 */
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// A position past the end can come from a stale layout pass right after rows were
				// removed.
				if (position >= mApplist.size()) {
					// Removal of app from the list can cause this.
					return null;
				}
				int type = this.getItemViewType(position);
				ApplicationsStatus appinfo = mApplist.get(position);
				if (appinfo == null) {
					return null;
				}
				AppViewHolder holder;				
				// Base text colors are set only when a row is inflated; the type cases below
				// override the status color per type.
				if(null == convertView){
				convertView = mInflater.inflate(R.layout.privacydashboard_privacymeter_listitem, null);
				 holder = new AppViewHolder();				
				 holder.appName = (TextView) convertView.findViewById(R.id.privacydashboard_app_title);
				 holder.appIcon = (ImageView) convertView.findViewById(R.id.privacydashboard_app_icon);
				 holder.app_rank_alphabest = (PrivacyRankingProgressBar)convertView.findViewById(R.id.privacydashboard_app_rank_alphabet);
				 holder.app_rank_bars = (PrivacyRankingProgressBar)convertView.findViewById(R.id.privacydashboard_app_rank_bar);
				 holder.app_status = (TextView) convertView.findViewById(R.id.privacydashboard_app_status);
				 holder.app_date = (TextView) convertView.findViewById(R.id.privacydashboard_app_date);
				 holder.app_lastScan= (TextView) convertView.findViewById(R.id.privacydashboard_app_lastscan);
				 holder.app_scanButton=(Button)convertView.findViewById(R.id.privacydashboard_scan_now);
				 holder.app_date.setTextColor(Color.WHITE);
				 holder.appName.setTextColor(Color.WHITE);
				 holder.app_status.setTextColor(Color.WHITE);
				 holder.app_lastScan.setTextColor(Color.WHITE);
				convertView.setTag(holder);
				}
				else{
					holder = (AppViewHolder)convertView.getTag();
				}				
				switch (type) {
				case TYPE_SCANED:
					holder.app_status.setTextColor(getResources().getColor(R.color.sky_blue));
					holder.app_lastScan.setVisibility(View.VISIBLE);
					holder.app_date.setVisibility(View.VISIBLE);
					holder.app_scanButton.setText(" "+getString(R.string.s_re_scan)+"  ");
					break;

				case TYPE_REMOVE:
					holder.app_scanButton.setText("Remove ");
					holder.app_scanButton.setTypeface(Typeface.DEFAULT_BOLD);
					holder.app_scanButton.setTextColor(getResources().getColor(R.color.orange));
					holder.app_status.setTextColor(getResources().getColor(R.color.orange));
					holder.app_lastScan.setVisibility(View.VISIBLE);
					holder.app_date.setVisibility(View.VISIBLE);
					break;

				case TYPE_NEVER_SCAN:
					holder.app_status.setTextColor(Color.WHITE);
					holder.app_lastScan.setVisibility(View.INVISIBLE);
					holder.app_date.setVisibility(View.INVISIBLE);
					holder.app_rank_alphabest.setVisibility(View.INVISIBLE);
					holder.app_rank_bars.setVisibility(View.INVISIBLE);
					break;

				case TYPE_IN_PROCESSING:
					holder.app_rank_alphabest.setVisibility(View.INVISIBLE);
					holder.app_rank_bars.setVisibility(View.INVISIBLE);
					holder.app_status.setTextColor(Color.GREEN);
					holder.app_lastScan.setVisibility(View.INVISIBLE);
					holder.app_date.setVisibility(View.INVISIBLE);
					holder.app_scanButton.setText(" "+getString(R.string.s_re_scan)+"  ");
					break;

				case TYPE_IN_PROCESSING_LASTSCANNED:
					holder.app_rank_alphabest.setVisibility(View.INVISIBLE);
					holder.app_rank_bars.setVisibility(View.INVISIBLE);
					holder.app_status.setTextColor(Color.GREEN);
					holder.app_lastScan.setVisibility(View.VISIBLE);
					holder.app_date.setVisibility(View.VISIBLE);
					holder.app_scanButton.setText(" "+getString(R.string.s_re_scan)+"  ");
					break;

				case TYPE_IN_QUEUE:
					holder.app_rank_alphabest.setVisibility(View.INVISIBLE);
					holder.app_rank_bars.setVisibility(View.INVISIBLE);
					holder.app_status.setTextColor(Color.GREEN);
					holder.app_lastScan.setVisibility(View.INVISIBLE);
					holder.app_date.setVisibility(View.INVISIBLE);
					holder.app_scanButton.setText(" "+getString(R.string.s_re_scan)+"  ");
					break;

				case TYPE_IN_QUEUE_LASTSCANNED:
					holder.app_rank_alphabest.setVisibility(View.INVISIBLE);
					holder.app_rank_bars.setVisibility(View.INVISIBLE);
					holder.app_status.setTextColor(Color.GREEN);
					holder.app_lastScan.setVisibility(View.VISIBLE);
					holder.app_date.setVisibility(View.VISIBLE);
					holder.app_scanButton.setText(" "+getString(R.string.s_re_scan)+"  ");
					break;

				}
				// Buttons get a listener only after labels have finished loading. The listener
				// keeps the type and position from this bind, and each later bind replaces it.
				if(mLoadLabelsFinished){
					ClickListener l=new ClickListener();
					l.settype(type);
					l.setposition(position);			
					holder.app_scanButton.setOnClickListener(l);
				}
				// Label, icon, status, date and rank are set on every bind, so a recycled view
				// never keeps another app's values.
				String label = appinfo.appName;
				if (label == null) {
					label = appinfo.pkgName;
				}
				Drawable icon = appinfo.appIcon;
				if (icon == null) {
					icon = mDefaultAppIcon;
				}
				holder.appName.setText(label);
				holder.appIcon.setImageDrawable(icon);
				holder.app_status.setText(appinfo.status);
				holder.app_date.setText(appinfo.date);
				holder.app_rank_bars.setRankingbars(appinfo.rank);
				holder.app_rank_alphabest.setRanking(appinfo.rank);
				return convertView;
			}

			/**
			 * Linear search ignoring case. Only the first match is removed, together with its
			 * pkgmap entry; a name not found changes nothing.
			 */
			private void removePkgBase(String pkgName) {
				int i = 0;
				int imax = mApplist.size();
				for (; i < imax; i++) {
					ApplicationsStatus app = mApplist.get(i);
					if (app.pkgName.equalsIgnoreCase(pkgName)) {
						break;
					}
				}
				if (i < imax) {
					mApplist.remove(i);
					if(pkgmap.containsKey(pkgName))
						pkgmap.remove(pkgName);
				}
			}

			/**
			 * found is true for any non-empty input, so the view is refreshed even if no name
			 * matched. When the list becomes empty, the visible info text takes the text of the
			 * hidden view.
			 */
			public void removeFromList(List<String> pkgNames) {
				if (pkgNames == null || pkgNames.size() <= 0)
					return;
				boolean found = false;
				for (String pkg : pkgNames) {
					removePkgBase(pkg);
					found = true;
				}
				if (mApplist.size() == 0) {
					tappinfo.setText(thidden.getText().toString());
				}
				if (found) {
					notifyDataSetChanged();
				}
			}
			/**
			 * Handles a row button. The type decides the action: rows still being processed or
			 * queued show a wait message, malicious rows start an uninstall, and all others start
			 * a scan.
			 */
			private class ClickListener implements View.OnClickListener{
				public int type;
				public int position;
				public void settype(int type){
					this.type=type;				
				}
				public void setposition(int pos)
				{
					position=pos;
				}			
				@Override
				public void onClick(View v) {
					if(type==TYPE_IN_PROCESSING||type==TYPE_IN_PROCESSING_LASTSCANNED||type==TYPE_IN_QUEUE||type==TYPE_IN_QUEUE_LASTSCANNED){
						Toast.makeText(getActivity(), getString(R.string.s_wait_msg), Toast.LENGTH_SHORT).show();
					}
					else{
						// Launches the system uninstall screen through ACTION_DELETE with a
						// package: URI. The row is removed later, when the package-removed
						// broadcast arrives.
						if(type==TYPE_REMOVE){
							if (mApplist != null && mApplist.size() != 0) {
								ApplicationsStatus appInfo = mApplist.get(position);
								if (appInfo != null) {
									Uri packageURI = Uri.parse("package:" + appInfo.pkgName);
									Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
									startActivity(uninstallIntent);
								}
							}
						}
						else{
							// Starts the scanning service with the package name under "package";
							// the new status arrives later through the scanning broadcasts.
							ApplicationsStatus appInfo = mApplist.get(position);
							if (appInfo != null) {
								Intent i = new Intent(getActivity(), ApplicationScanningService.class);
								i.putExtra("package", appInfo.pkgName);
								getActivity().startService(i);
							}
						}
					}
				}
				
			}				
		}

	 /**
	  * Loads labels, then icons, then every status record off the handler's thread. It posts each
	  * stage back so the adapter is updated on the handler's thread.
	  */
	 class ResourceLoaderThread extends Thread {
			/**
			 * Labels are posted in chunks of this many packages, so names appear on screen a few
			 * at a time instead of all at the end.
			 */
			static final int MSG_PKG_SIZE = 8;
			List<ApplicationsStatus> mAppList;
			volatile boolean abort;

			ResourceLoaderThread() {
				abort = false;
			}

			public void setAbort() {
				abort = true;
			}

			/**
			 * Must be called once per thread object, because it calls start().
			 */
			void loadAllResources(List<ApplicationsStatus> appList) {
				mAppList = appList;
				start();
			}

			@Override
			public void run() {
				if (mAppList == null || mAppList.size() <= 0) {
					Log.w(TAG, "Empty or null application list");
					return;
				}
				// For example, 20 packages give chunks 0 to 7, 8 to 15 and 16 to 19. endi grows by
				// 8 each pass and is capped at imax.
				int imax = mAppList.size();
				int numMsgs = imax / MSG_PKG_SIZE;
				if (imax > numMsgs * MSG_PKG_SIZE)
					numMsgs++;
				// Load the labels in chunks of MSG_PKG_SIZE entries
				int endi = 0;
				for (int j = 0; j < imax; j += MSG_PKG_SIZE) {
					Map<String, CharSequence> map = new HashMap<String, CharSequence>();
					endi += MSG_PKG_SIZE;
					if (endi > imax)
						endi = imax;
					// When abort is set, the inner loop stops filling, so the remaining chunk
					// messages carry partial or empty maps. The icon loop then returns before
					// posting icons, completion or status.
					for (int i = j; i < endi && !abort; i++) {
						ApplicationsStatus appinfo = mAppList.get(i);
						map.put(appinfo.pkgName, loadLabel(appinfo.pkgName));
					}
					Message msg = mHandler.obtainMessage(REFRESH_LABELS);
					msg.obj = map;
					mHandler.sendMessage(msg);
				}
				// Now load the icons
				Map<String, Drawable> map = new HashMap<String, Drawable>();
				// Icons are collected into one map and posted in a single message, in reverse row
				// order.
				for (int i = imax - 1; i >= 0; i--) {
					if (abort)
						return;
					ApplicationsStatus appinfo = mAppList.get(i);
					map.put(appinfo.pkgName, loadIcon(appinfo.pkgName));
				}
				Message msg = mHandler.obtainMessage(REFRESH_ICONS);
				msg.obj = map;
				mHandler.sendMessage(msg);
				// REFRESH_DONE goes out before the status records are read, so button listeners
				// and the end of the loading chain don't wait on the database.
				msg = mHandler.obtainMessage(REFRESH_DONE);
				mHandler.sendMessage(msg);
				// Unlike the earlier stages, this step doesn't check abort before reading and
				// posting the status map; after onStop, clearMessagesInHandler drops any copy
				// still queued.
				ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getActivity());
				Map<String,CApplicationsStatus> appinfomap = db.getStatusRecord();
				db.closeDb();
				Message infomsg = mHandler.obtainMessage(REFRESH_STATUS);
				infomsg.obj = appinfomap;
				mHandler.sendMessage(infomsg);
				msg = mHandler.obtainMessage(SORT_LIST);
				mHandler.sendMessage(msg);
				misStarted = true;
			}
	 }
	 
	 /**
	  * Rereads all status records and posts them with a sort request. abort is checked before and
	  * after the database read and before the sort is posted.
	  */
	 class StatusUpdateThread extends Thread {
			volatile boolean abort = false;
			public void setAbort() {
				abort = true;
			}		
			@Override
			public void run() {
				Message msg ;
				if (abort)
					return;
					ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getActivity());
					Map<String, CApplicationsStatus> appinfomap = db.getStatusRecord();
					db.closeDb();
					if (abort)
						return;
					Message infomsg = mHandler.obtainMessage(REFRESH_STATUS);
					infomsg.obj = appinfomap;
					mHandler.sendMessage(infomsg);
					if (abort)
						return;
					msg = mHandler.obtainMessage(SORT_LIST);
					mHandler.sendMessage(msg);
				}
			}
	 
}
