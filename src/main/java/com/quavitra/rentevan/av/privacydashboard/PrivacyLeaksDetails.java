/*
 * Shows the applications that the status database links to one event id, passed in the "id" extra,
 * with each row giving label, icon, scan status, date, a rank and a button. The button queues a
 * scan, starts an uninstall or shows a wait toast. onCreate builds the adapter from package names
 * alone. onStart registers two broadcast receivers and posts INIT_PKG_INFO to the main-thread
 * handler, which merges the database list into the adapter and then starts ResourceLoaderThread.
 * That thread posts back label batches, icons, a done marker, status records and a sort request,
 * each applied on the handler thread. The receivers and onResume feed the same handler, and onStop
 * aborts both threads and drops queued messages.
 */
package com.quavitra.rentevan.av.privacydashboard;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevan.baseproject.customtypes.CApplicationsStatus;
import com.rentevan.baseproject.db.ApplicationStatusDB;
import com.quavitra.rentevan.av.ApplicationScanningService;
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

public class PrivacyLeaksDetails extends ListActivity implements DialogInterface.OnCancelListener {
	/**
	 * Log tag shared by the handler and the loader thread.
	 */
	private static final String DynamicPrivacyTag = "AppList";
	private static final int DLG_BASE = 0;
	/**
	 * Dialog id used by showLoadingMsg, dismissLoadingMsg and onCreateDialog for the spinner.
	 */
	private static final int DLG_LOADING = 1;
	/**
	 * Handler message codes; clearMessagesInHandler removes each of them except
	 * HANDLER_MESSAGE_BASE, which carries nothing.
	 */
	private static final int HANDLER_MESSAGE_BASE = 0;
	private static final int INIT_PKG_INFO = 1;
	private static final int REMOVE_PKG = 2;
	private static final int ADD_PKG_START = 3;
	/**
	 * Bundle key that updatePackageList uses to attach the package name to ADD_PKG_START,
	 * REMOVE_PKG and UPDATE_STATUS messages.
	 */
	private static final String PKG_NAME = "p";
	private static final int REFRESH_LABELS = 4;
	private static final int REFRESH_DONE = 5;
	private static final int NEXT_LOAD_STEP = 6;
	private static final int REFRESH_ICONS = 7;
	private static final int SORT_LIST = 8;
	private static final int REFRESH_STATUS = 9;
	private static final int UPDATE_STATUS = 10;
	/**
	 * Static and reassigned in every onCreate; getView shows it for rows whose icon is still null.
	 */
	private static Drawable mDefaultAppIcon;
	private ListView mListView;
	private AppInfoAdapter mAppInfoAdapter;
	/**
	 * Description text from the "des" extra, hidden whenever the event has no packages.
	 */
	private TextView tappinfo;
	/**
	 * Event id from the launching intent, defaulting to 0, which selects the packages returned by
	 * getPkgEvents.
	 */
	private long id;
	private LayoutInflater mInflater;
	/** Whether the list view still has to be set up after creation */
	private boolean mJustCreated = true;
	/** Whether labels and icons have finished loading */
	private boolean mLoadLabelsFinished = false;
	/** Whether the initial load has started */
	private boolean misStarted = false;
	/** Background thread loading labels, icons and status records */
	private ResourceLoaderThread mResourceThread;
	/** Thread which reloads the status records on resume */
	private StatusUpdateThread mStatusThread;
	/**
	 * Cached in onCreate and used by loadIcon, loadLabel, getInstalledApps and the ADD_PKG_START
	 * lookup.
	 */
	private PackageManager mPm;
	/** Receiver for updates from app installer.. */
	private PackageIntentReceiver mReceiver;
	/**
	 * Receives scanning-service updates and turns them into UPDATE_STATUS messages.
	 */
	private UpdateReceiver mUpdateReceiver;
	/**
	 * Created during field initialisation on the activity's thread, so every case below runs on
	 * the main thread, where the adapter's list is changed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = null;
			String pkgName = null;
			// Only messages built by updatePackageList carry PKG_NAME, so pkgName stays null for
			// the other codes.
			data = msg.getData();
			if (data != null)
				pkgName = data.getString(PKG_NAME);
			switch (msg.what) {
			case HANDLER_MESSAGE_BASE:
				break;
			// Runs on every onStart. onCreate has already cleared mJustCreated, so every pass,
			// the first one too, re-reads the packages for this id and merges them into the
			// adapter before chaining to NEXT_LOAD_STEP.
			case INIT_PKG_INFO:
				if (!mJustCreated) {
					ApplicationStatusDB db = ApplicationStatusDB.getAppdb(PrivacyLeaksDetails.this);
					List<ApplicationInfo> newList = db
							.getPkgEvents(id);
					db.closeDb();
					// An empty result hides the description, but rows already in the adapter are
					// still dropped by updateAppList.
					if (newList.size() == 0)
						tappinfo.setVisibility(View.GONE);

					// Packages that are new to the adapter come back later as ADD_PKG_START
					// messages, and adapter rows missing from newList are removed right away.
					updateAppList(newList);
				}
				// Sent on every pass, so NEXT_LOAD_STEP decides whether a new loader thread is
				// needed.
				mHandler.sendEmptyMessage(NEXT_LOAD_STEP);
				break;
			case ADD_PKG_START:
				// Lets the next onResume start the status thread even if the loader thread never
				// finished.
				misStarted = true;
				if (pkgName == null) {
					Log.w(DynamicPrivacyTag, "Ignoring message:ADD_PKG_START for null pkgName");
					break;
				}
				// Begin the incremental add...
				if (mAppInfoAdapter != null) {
					ApplicationInfo appInfo = null;
					try {
						// The package may have been uninstalled since it was posted; in that case
						// no row is added.
						appInfo = mPm.getApplicationInfo(pkgName, 0);
					} catch (PackageManager.NameNotFoundException e) {
						Log.w(DynamicPrivacyTag, "Couldnt find application info for:" + pkgName);
						appInfo = null;
					}
					if (appInfo == null)
						break;
					// Status, date and rank start empty, so this row renders as TYPE_NEVER_SCAN
					// until a REFRESH_STATUS or UPDATE_STATUS merges a record.
					ApplicationsStatus info = new ApplicationsStatus(pkgName);
					// Label and icon are loaded here on the main thread, not by the loader thread;
					// a null label would make toString throw.
					info.appName = loadLabel(pkgName).toString();
					info.appIcon = loadIcon(pkgName);
					mAppInfoAdapter.mApplist.add(info);
					mAppInfoAdapter.sort();
					// Recorded after the add so a later updateAppList treats the package as
					// existing and does not post it again.
					mAppInfoAdapter.pkgmap.put(pkgName, pkgName);
				}
				break;
			case REMOVE_PKG:
				if (pkgName == null) {
					Log.w(DynamicPrivacyTag, "Ignoring message:REMOVE_PKG for null pkgName");
					break;
				}
				// Begin the incremental deletion
				// Remove the package from the list always
				List<String> pkgList = new ArrayList<String>();
				pkgList.add(pkgName);
				// Removes the row and its pkgmap entry, then notifies the list once.
				mAppInfoAdapter.removeFromList(pkgList);
				break;
			case REFRESH_LABELS:
				// Each message holds one batch of at most eight package-to-label pairs from the
				// loader thread.
				Map<String, CharSequence> labelMap = (Map<String, CharSequence>) msg.obj;
				if (labelMap != null) {
					mAppInfoAdapter.bulkUpdateLabels(labelMap);
				}
				break;
			case REFRESH_DONE:
				// From now on getView attaches click listeners, and the NEXT_LOAD_STEP sent below
				// starts no new loader.
				mLoadLabelsFinished = true;
				mHandler.sendEmptyMessage(NEXT_LOAD_STEP);
				break;
			case NEXT_LOAD_STEP:
				// Start the resource loader unless loading has already finished
				if (!mLoadLabelsFinished) {
					initResourceThread();
				}
				break;
			case REFRESH_ICONS:
				// One map holding the icons of the whole copied list; packages whose icon could
				// not be loaded keep their current icon.
				Map<String, Drawable> iconMap = (Map<String, Drawable>) msg.obj;
				if (iconMap != null) {
					mAppInfoAdapter.bulkUpdateIcons(iconMap);
				}
				break;
			case SORT_LIST:
				if(mAppInfoAdapter!=null){
					mAppInfoAdapter.sort();
				}
				break;
			case REFRESH_STATUS:
				// Package-to-record map read from the database by a background thread; the sort
				// afterwards runs even when the map is null.
				Map<String, CApplicationsStatus> statusmap = (Map<String, CApplicationsStatus>) msg.obj;
				if (statusmap != null) {
					mAppInfoAdapter.bulkUpdateStatus(statusmap);
				}
				
				mAppInfoAdapter.sort();
				
				break;

			case UPDATE_STATUS:

				// Triggered by UpdateReceiver for one package whose scan state changed.
				if (pkgName == null) {
					Log.w(DynamicPrivacyTag, "Ignoring message:REMOVE_PKG for null pkgName");
					break;
				}
				ApplicationStatusDB db = ApplicationStatusDB.getAppdb(PrivacyLeaksDetails.this);
				// Reads the single record synchronously on the main thread and merges it through
				// the one-app overload of bulkUpdateStatus.
				CApplicationsStatus status = db.getStatusRecord(pkgName);
				db.closeDb();
				if (status != null) {
					ApplicationsStatus app = ApplicationsStatus.convertTo(status, pkgName);
					mAppInfoAdapter.bulkUpdateStatus(app);
				}

				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacydashboard_privacy_advisory_details);
		// With no "id" extra the activity queries event 0.
		id = getIntent().getLongExtra("id",0);
		String des = getIntent().getStringExtra("des");
		mPm = getPackageManager();
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        
		// The spinner's cancel listener is this activity, so cancelling it calls finish.
		showLoadingMsg();
		mDefaultAppIcon = Resources.getSystem().getDrawable(
				android.R.drawable.sym_def_app_icon);
		tappinfo = (TextView)findViewById(R.id.info);
		tappinfo.setText(des);
		// The first package list is read synchronously so the adapter has rows before the list
		// view is attached.
		ApplicationStatusDB db = ApplicationStatusDB.getAppdb(PrivacyLeaksDetails.this);
		List<ApplicationInfo> appList = db
				.getPkgEvents(id);
		if (appList.size() == 0)
			tappinfo.setVisibility(View.GONE);
		// Rows hold only package names at this point; labels, icons and statuses are filled in by
		// later handler messages.
		mAppInfoAdapter = new AppInfoAdapter(appList);
		
		ListView lv = (ListView)findViewById(android.R.id.list);
		// The receivers are created once here and registered in onStart, and each registration is
		// matched by the unregisterReceiver calls in onStop.
		mReceiver = new PackageIntentReceiver();
		mUpdateReceiver = new UpdateReceiver();
		lv.setSaveEnabled(true);
		lv.setItemsCanFocus(false);
		// A one-pixel white divider between rows.
		ColorDrawable divider = new ColorDrawable(Color.WHITE);
		lv.setDivider(divider);
		lv.setDividerHeight(1);
		lv.setFocusable(false);
		mListView = lv;
	
		// Attaches the adapter and clears mJustCreated, so the INIT_PKG_INFO sent from onStart
		// re-reads and merges the list.
		initListView();

	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registered on each start because onStop unregisters them, so broadcasts are handled only
		// while the activity is visible.
		mReceiver.registerReceiver();
		mUpdateReceiver.registerReceiver();
		/** Send the initialization message to handler
		 *  the handler initializes the UI and sets
		 *  the Resource loading thread in motion.... 
		 */
		sendMessageToHandler(INIT_PKG_INFO);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// False on a fresh creation until the loader finishes or a package is added; when the
		// activity comes back to the foreground it is true, and statuses are reloaded to show
		// scans or uninstalls done meanwhile.
		if (misStarted) {
			initStatusThread();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
		// Threads see the volatile abort flag only between items, so work already in progress can
		// still finish.
		if (mResourceThread != null) {
			mResourceThread.setAbort();
		}
		if (mStatusThread != null) {
			mStatusThread.setAbort();
		}
		// Drops queued updates so the adapter is not changed while the activity is stopped;
		// mLoadLabelsFinished is kept, so the next start reloads resources only if the loader had
		// not reached REFRESH_DONE.
		clearMessagesInHandler();
		unregisterReceiver(mReceiver);
		unregisterReceiver(mUpdateReceiver);
	}
	/**
	 * Reads the "status" field of the stored record for the given package.
	 * 
	 * @param mPackage
	 *            the package name of the application.
	 */
	public String getStatus(String mPackage) {
		// Opens and closes its own database handle on each call and returns the "status" column
		// for the package.
		ApplicationStatusDB db = ApplicationStatusDB.getAppdb(this);
		String status = db.getStatusRecord("status", mPackage);
		db.closeDb();
		return status;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the menu key keeps any options menu from opening.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
		
	/**
	 * Called when the loading spinner is cancelled; leaving the screen is the only response.
	 */
	public void onCancel(DialogInterface dialog) {
		finish();
	}
	
	/**
	 * Only DLG_LOADING builds a dialog; any other id returns null.
	 */
	public Dialog onCreateDialog(int id, Bundle args) {
		ProgressDialog d;
		d = null;
		switch(id) {
		case DLG_LOADING:
			d = new ProgressDialog(this);
			d.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			d.setMessage("Loading...");
			d.setIndeterminate(true);
			d.setOnCancelListener(this);
			break;
		}
		return d;
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Keeps installed packages that lack FLAG_SYSTEM and whose name differs from this app's own,
	 * compared ignoring case; a null result from the package manager gives an empty list.
	 */
	List<ApplicationInfo> getInstalledApps() {
		// Returns a list of application info installed on this platform
		List<ApplicationInfo> installedAppList = mPm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		List<ApplicationInfo> appList;
		if (installedAppList == null) {
			appList = new ArrayList<ApplicationInfo>();
		} else {
			appList = new ArrayList<ApplicationInfo>();
			// Filter out the actual application out of the list
			for (ApplicationInfo appInfo:installedAppList) {
				boolean flag = false;
				if (!appInfo.packageName.equalsIgnoreCase(getPackageName())) {
					if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						flag = true;
					}
					if (flag) {
						// flag is true only if its not this application package
						// and there is no system flag set
						appList.add(appInfo);
					}
				}
			}
		}
		return appList;
	}
	/**
	 * Returns null when the package is not installed; getView then falls back to mDefaultAppIcon.
	 */
	private Drawable loadIcon(String pkgName) {
		Drawable icon = null;
		PackageManager pm = mPm;
		try {
			ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
			icon = info.loadIcon(pm);
		} catch (PackageManager.NameNotFoundException ex) {
			
		}
		return icon;
	}
	/**
	 * Returns null when the package is not installed; getView then shows the package name instead.
	 */
	private CharSequence loadLabel(String pkgName) {
		CharSequence label = null;
		PackageManager pm = mPm;
		try {
			ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
			label = info.loadLabel(pm);
		} catch (PackageManager.NameNotFoundException ex) {
			
		}
		return label;		
	}
	private void initListView() {
		// Guarded so the adapter is attached and the spinner dismissed once per activity instance.
		if (mJustCreated) {
			mJustCreated = false;
			mListView.setAdapter(mAppInfoAdapter);
			dismissLoadingMsg();
		}
	}
	private void showLoadingMsg() {
		showDialog(DLG_LOADING);
	}
	private void dismissLoadingMsg() {
		dismissDialog(DLG_LOADING);
	}
	/**
	 * Merges a fresh database list into the adapter and returns whether anything was added or
	 * removed. Example: the adapter holds {a, b} and newList is [b, c]; c is posted as
	 * ADD_PKG_START, b goes into existingList, and a is not in existingList, so it is removed,
	 * with the result true. A package posted for adding is not yet in pkgmap, so it cannot be
	 * taken for stale.
	 */
	private boolean updateAppList(List<ApplicationInfo> newList) {
		if (newList != null) {
			boolean changed = false;
			Set<String> existingList = new HashSet<String>();
			int N = newList.size();
			// Walking backwards keeps the indexes of unvisited entries stable when
			// newList.remove(i) shrinks the list.
			for (int i = N-1; i >= 0; i--) {
				ApplicationInfo info = newList.get(i);
				final String pkgName = info.packageName;
				if (mAppInfoAdapter != null && mAppInfoAdapter.pkgmap != null) {
					String pkg = mAppInfoAdapter.pkgmap.get(pkgName);
					if (pkg != null) {
						// Entry found
						existingList.add(pkgName);
					} else {
						// Entry not there add it to the list
						updatePackageList(Intent.ACTION_PACKAGE_ADDED, pkgName);
						// We do not want to add it immediately
						newList.remove(i);
						changed = true;
					}
				} else {
					// This is initialization addition
					updatePackageList(Intent.ACTION_PACKAGE_ADDED, pkgName);
					// We do not want to add it immediately
					newList.remove(i);
					changed = true;
				}
			}
			// Every pkgmap key not confirmed by newList is stale and is deleted below.
			List<String> deletedList = null;
			if (mAppInfoAdapter != null && mAppInfoAdapter.pkgmap != null) {
				Set<String> staleList = mAppInfoAdapter.pkgmap.keySet();
				for (String pkgName:staleList) {
					if (!existingList.contains(pkgName)) {
						if (deletedList == null) {
							deletedList = new ArrayList<String>();
						}
						deletedList.add(pkgName);
						changed = true;
					}
				}
			}
			// Removal happens after iterating pkgmap's key set, because removing inside that loop
			// would change the map being iterated.
			if (deletedList != null) {
				mAppInfoAdapter.removeFromList(deletedList);
			}
			return changed;
		}
		return false;
	}
	/**
	 * Turns an action into a handler message so adds, removals and status updates happen in queue
	 * order on the main thread; any other action is ignored.
	 */
	private void updatePackageList(String actionStr, String pkgName) {
		if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(actionStr)) {
			Bundle data = new Bundle();
			data.putString(PKG_NAME, pkgName);
			sendMessageToHandler(ADD_PKG_START, data);
		} else if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(actionStr)) {
			Bundle data = new Bundle();
			data.putString(PKG_NAME, pkgName);
			sendMessageToHandler(REMOVE_PKG, data);
		}
		else if ("rentevan_scanning_update_action".equalsIgnoreCase(actionStr)) {
			Bundle data = new Bundle();
			data.putString(PKG_NAME, pkgName);
			sendMessageToHandler(UPDATE_STATUS, data);
		}

	}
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
	}
	/**
	 * Wraps the bundle in a message for the handler.
	 */
	private void sendMessageToHandler(int msgId, Bundle data) {
		Message msg = mHandler.obtainMessage(msgId);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	private void sendMessageToHandler(int msgId) {
		mHandler.sendEmptyMessage(msgId);
	}
	class AppInfoAdapter extends BaseAdapter {
		/**
		 * View type codes chosen by getItemViewType; each must stay below TYPE_MAX_COUNT.
		 */
		private static final int TYPE_SCANED = 0;
		private static final int TYPE_REMOVE= 1;
		private static final int TYPE_NEVER_SCAN = 2;
		private static final int TYPE_IN_PROCESSING = 3;
		private static final int TYPE_IN_PROCESSING_LASTSCANNED = 4;
		private static final int TYPE_IN_QUEUE = 5;
		private static final int TYPE_IN_QUEUE_LASTSCANNED=6;
		/**
		 * Returned by getViewTypeCount so ListView keeps a separate recycle pool per type.
		 */
		private static final int TYPE_MAX_COUNT  =7;
		/**
		 * Row order as displayed; changed on the main thread by add, remove and sort.
		 */
		public List<ApplicationsStatus> mApplist = new ArrayList<ApplicationsStatus>();
		/**
		 * Maps each package name to itself and serves as a membership set for updateAppList;
		 * ADD_PKG_START and removePkgBase keep it in step with mApplist.
		 */
		public Map<String,String> pkgmap = new HashMap<String,String>();
		/**
		 * Rows start with only the package name set.
		 */
		public AppInfoAdapter(List<ApplicationInfo> list){
			for(ApplicationInfo info: list){
				ApplicationsStatus appinfo = new ApplicationsStatus(info.packageName);
				mApplist.add(appinfo);
				pkgmap.put(info.packageName,info.packageName);
			}
		}
        /**
         * Only non-null labels replace a row's name, and the list is notified only when at least
         * one label was applied.
         */
        public void bulkUpdateLabels(Map<String, CharSequence> map) {
        	if (map != null) {
        		boolean changed = false;
        		// Get the complete list
        		for (ApplicationsStatus appinfo:mApplist) {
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
         * Converts each matching database record and merges it through refresh, so fields absent
         * from the record keep their old values.
         */
        public void bulkUpdateStatus(Map<String, CApplicationsStatus> list) {
        	if (list != null) {
        		boolean changed = false;
        		// Get the complete list
        		for (ApplicationsStatus appinfo: mApplist) {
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
         * Matches the package name ignoring case and stops at the first matching row.
         */
        public void bulkUpdateStatus(ApplicationsStatus app) {
        	if (app != null) {
        		boolean changed = false;
        		// Get the complete list
        		for (ApplicationsStatus appinfo: mApplist) {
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
         * A row whose package is missing from the map, or whose icon is null, keeps its old icon,
         * since refreshIcon ignores null.
         */
        public void bulkUpdateIcons(Map<String, Drawable> icons) {
        	if (icons != null) {
        		boolean changed = false;
        		// Get the complete list
        		for (ApplicationsStatus appinfo: mApplist) {
        			if (appinfo != null) {
	        			Drawable icon = icons.get(appinfo.pkgName);
	        			appinfo.refreshIcon(icon);
	        			changed = true;
        			}
        		}
        		if (changed) {
        			notifyDataSetChanged();
        		}
        	}
        }
        /**
         * Returns the live list; initResourceThread copies it before handing it to a background
         * thread.
         */
        public List<ApplicationsStatus> getBaseAppList() {
        	return mApplist;
        }
        
        /**
         * Sorts in place and redraws.
         */
        public void sort() {
			if(this.mApplist != null){
				sortList(this.mApplist);
				notifyDataSetChanged();
			}
		}
        
        /**
         * Sorts the list by application label, falling back to the package name.
         * @param list mAppInfoAdapter.mApplist 
         */
        public void sortList(List<ApplicationsStatus> list){
        	
        	// The sort key is the label, or the package name when no label is loaded yet, compared
        	// ignoring case; for example "camera" sorts before "Zebra".
        	Collections.sort(list, new Comparator<ApplicationsStatus>(){
        		public int compare(ApplicationsStatus object1, ApplicationsStatus object2) {
        			String s1, s2;
        			int compareResult = -1;
        			if(object1 == null || object2 == null)
        				return compareResult;
        			// Applications without a label are compared by package name
        			if(object1.appName == null){
        				s1 = object1.pkgName;
        			}
        			else {
        				s1 = object1.appName.toString();
        			}
        			if(object2.appName == null){
        				s2 = object2.pkgName;
        			}
        			else {
        				s2 = object2.appName.toString();
        			}
        			if (s1 != null && s2 != null){
        				compareResult = s1.compareToIgnoreCase(s2);
        			}
        			return compareResult;
        		}
        	});
        }
		public int getCount() {
			return mApplist.size();
		}
		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}
		/**
		 * Compares the status text ignoring case against localized strings; processing and queued
		 * are split by whether a last-scan date exists. Example: a status equal to s_queue with a
		 * non-null date gives TYPE_IN_QUEUE_LASTSCANNED (6), and a null status gives
		 * TYPE_NEVER_SCAN.
		 */
		public int getItemViewType(int position) {
		    if(mApplist != null){
		    	ApplicationsStatus status = mApplist.get(position);
		        if(status != null && status.getStatus() != null){
		            if(status.getStatus().compareToIgnoreCase(getString(R.string.s_safe)) == 0) {
		                return TYPE_SCANED;
                    } else if(status.getStatus().compareToIgnoreCase(getString(R.string.s_malicious)) == 0) {
		                return TYPE_REMOVE;
		            } else if (status.getStatus().compareToIgnoreCase(getString(R.string.s_processing)) == 0 && status.getDate() == null) {
		                return TYPE_IN_PROCESSING;
		            } else if (status.getStatus().compareToIgnoreCase(getString(R.string.s_processing)) == 0 && status.getDate() != null) {
		                return TYPE_IN_PROCESSING_LASTSCANNED;
		            } else if (status.getStatus().compareToIgnoreCase(getString(R.string.s_queue)) == 0 && status.getDate() == null) {
		                return TYPE_IN_QUEUE;
		            } else if (status.getStatus().compareToIgnoreCase(getString(R.string.s_queue)) == 0 && status.getDate() != null) {
		                return TYPE_IN_QUEUE_LASTSCANNED;
		            } else {
		                return TYPE_NEVER_SCAN;
		            }
		            
		        }
		    }
		    return TYPE_NEVER_SCAN;
		}
		public ApplicationsStatus getItem(int position) {
			// Returns null for an empty list instead of indexing into it.
			return (mApplist != null && mApplist.size() != 0) ? mApplist.get(position):null; 
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// Guards against positions beyond a list that shrank before the view was rebuilt.
			if (position >= mApplist.size()) {
				return null;
			}
			int type = getItemViewType(position);
			ApplicationsStatus appinfo = mApplist.get(position);
			if (appinfo == null) {
				return null;
			}
			AppViewHolder holder;
			// New views get a holder, white text and a grey multiply filter on the button once;
			// recycled views reuse the holder stored as the tag.
			if (convertView == null) {
				
				convertView = mInflater.inflate(R.layout.privacydashboard_privacymeter_listitem, null);

				holder = new AppViewHolder();
				holder.appName = (TextView)convertView.findViewById(R.id.privacydashboard_app_title);
				holder.appIcon = (ImageView)convertView.findViewById(R.id.privacydashboard_app_icon);
				holder.app_rank_alphabest = (PrivacyRankingProgressBar)convertView.findViewById(R.id.privacydashboard_app_rank_alphabet);
				holder.app_rank_bars = (PrivacyRankingProgressBar)convertView.findViewById(R.id.privacydashboard_app_rank_bar);
				holder.app_status = (TextView)convertView.findViewById(R.id.privacydashboard_app_status);
				holder.app_date = (TextView)convertView.findViewById(R.id.privacydashboard_app_date);
				holder.app_lastScan = (TextView)convertView.findViewById(R.id.privacydashboard_app_lastscan);
				holder.app_scanButton = (Button)convertView.findViewById(R.id.privacydashboard_scan_now);
				holder.app_date.setTextColor(Color.WHITE);
				holder.appName.setTextColor(Color.WHITE);
				holder.app_status.setTextColor(Color.WHITE);
				holder.app_lastScan.setTextColor(Color.WHITE);
				holder.app_scanButton.getBackground().setColorFilter(0xFF9C9C9C,PorterDuff.Mode.MULTIPLY);
				
				convertView.setTag(holder);
			} else {
				holder = (AppViewHolder)convertView.getTag();
			}			
			
			// Recycling is per view type, so a reused view came from a row of the same type; each
			// case sets visibility, colours and button text for that type.
			switch(type){
			case TYPE_SCANED:
				holder.app_status.setTextColor(getResources().getColor(R.color.sky_blue));
				holder.app_lastScan.setVisibility(View.VISIBLE);
				holder.app_date.setVisibility(View.VISIBLE);
				holder.app_scanButton.setText(" "+getString(R.string.s_re_scan)+"  ");
				break;
			case TYPE_NEVER_SCAN:
				holder.app_status.setTextColor(Color.WHITE);
				holder.app_lastScan.setVisibility(View.INVISIBLE);
				holder.app_date.setVisibility(View.INVISIBLE);
				holder.app_rank_alphabest.setVisibility(View.INVISIBLE);
				holder.app_rank_bars.setVisibility(View.INVISIBLE);
				break;
			case TYPE_REMOVE:
				holder.app_scanButton.setText("Remove ");
				holder.app_scanButton.setTypeface(Typeface.DEFAULT_BOLD);
				holder.app_lastScan.setVisibility(View.VISIBLE);
				holder.app_date.setVisibility(View.VISIBLE);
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
			default:
				break;
			}
			
			
			
			
			if (mLoadLabelsFinished) {
				// Only start receiving click callbacks after the initial
				// loading is completed
				ClickListener l = new ClickListener();
				l.settype(type);
				l.setposition(position);
				holder.app_scanButton.setOnClickListener(l);
			}
			// Fallbacks for rows whose label or icon is not loaded yet.
			String name = appinfo.appName;
			if (name == null) {
				name = appinfo.pkgName;
			}
			Drawable icon = appinfo.appIcon;
			if (icon == null) {
				icon = mDefaultAppIcon;
			}
			holder.appName.setText(name);
			holder.appIcon.setImageDrawable(icon);
			holder.app_status.setText(appinfo.status);
			holder.app_date.setText(appinfo.date);
			// The same rank drives both the bar and the letter indicator.
			holder.app_rank_bars.setRankingbars(appinfo.rank);
			holder.app_rank_alphabest.setRanking(appinfo.rank);
			return convertView;
		}
        /**
         * Removes the first row whose package matches ignoring case, together with its pkgmap
         * entry; the loop stops right after, so the index shift does not matter.
         */
        private void removePkgBase(String pkgName) {
        	final int imax = mApplist.size();
    		ApplicationsStatus app;
        	for (int i = 0; i < imax; i++) {
        		app = mApplist.get(i);
        		if (app.pkgName.equalsIgnoreCase(pkgName)) {
        			mApplist.remove(i);
        			if (pkgmap.containsKey(pkgName)) {
        				pkgmap.remove(pkgName);
        			}
        			break;
        		}
        	}
        }
        /**
         * Removes each named package and notifies the list once when the input list is non-empty.
         */
        public void removeFromList(List<String> pkgNames) {
        	if (pkgNames != null && pkgNames.size() > 0) {
        		boolean found = false;
	        	for (String pkg:pkgNames) {
	        			removePkgBase(pkg);
	        			found = true;
	        	}
	        	if (found) {
	        		notifyDataSetChanged();
	        	}
        	}
        }
		
		/**
		 * Acts on the row type captured at bind time: a scan in progress or queued shows a wait
		 * toast, a malicious app opens the system uninstall screen, and any other type asks
		 * ApplicationScanningService to scan the package.
		 */
		private class ClickListener implements View.OnClickListener {
			public int type;
			public int position;
			public void settype(int type){
				this.type=type;
			}
			public void setposition(int pos){
				this.position=pos;
			}

			public void onClick(View v) {
				if(type == TYPE_IN_PROCESSING || type==TYPE_IN_QUEUE
						|| type==TYPE_IN_PROCESSING_LASTSCANNED || type==TYPE_IN_QUEUE_LASTSCANNED)
				{
					Toast.makeText(PrivacyLeaksDetails.this, getString(R.string.s_wait_msg), Toast.LENGTH_SHORT).show();
				}else if (type==TYPE_REMOVE){
					
					/*
		      			uninstall app
		      		*/
					if((mApplist == null) || (mApplist.size() == 0))
			    		return;
					ApplicationsStatus appInfo = mApplist.get(position);
					if (appInfo != null) {
					// A "package:" URI with ACTION_DELETE asks the system to uninstall that
					// package.
					Uri packageURI = Uri.parse("package:" + appInfo.getPackage());
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
					startActivity(uninstallIntent);
					}
				}else{
				
			    ApplicationsStatus appInfo = mApplist.get(position);
			    if (appInfo != null) {
			    	// The service reads the package name from the "package" extra.
			    	Intent i = new Intent(PrivacyLeaksDetails.this, ApplicationScanningService.class);
	    	    	i.putExtra("package", appInfo.pkgName);
	    	    	startService(i);
			    }
				}
		    }
			
		}
	}
	
	/**
	 * Caches the row's child views so getView does not call findViewById on each bind.
	 */
	static class AppViewHolder {
		TextView appName;
		ImageView appIcon;
		PrivacyRankingProgressBar app_rank_alphabest;
		PrivacyRankingProgressBar app_rank_bars;
		TextView app_status;
		TextView app_date;
		TextView app_lastScan;
		Button app_scanButton;
	}
	
	/** This is the thread which loads the application labels in batches,
	 * then the application icons, and finally the stored status records.
	 */
	

	class ResourceLoaderThread extends Thread {
		/**
		 * Labels are posted in batches of this size. Example: 20 rows give batches [0,8), [8,16)
		 * and [16,20), so three REFRESH_LABELS messages, which is also the value of numMsgs (20/8
		 * = 2, plus 1 because 20 > 16).
		 */
		static final int MSG_PKG_SIZE = 8;
		List<ApplicationsStatus> mAppList;
		/**
		 * Volatile so a setAbort call from the main thread is seen by the running loop.
		 */
		volatile boolean abort = false;
		public void setAbort() {
			abort = true;
		}
		/**
		 * Stores the list and starts the thread; a Thread can be started once, so each load needs
		 * a new instance.
		 */
		void loadAllResources(List<ApplicationsStatus> appList) {
			mAppList = appList;
			start();
		}
		public void run() {
			if (mAppList != null) {
				final int imax = mAppList.size();
				if (imax > 0) {
					int size = mAppList.size();
					int numMsgs = size/MSG_PKG_SIZE;
					if (size > numMsgs * MSG_PKG_SIZE) {
						numMsgs++;
					}
					int endi = 0;
					int i;
					for(int j = 0; j<size; j+=MSG_PKG_SIZE){
						// Load batches of app labels first
						Map<String, CharSequence> map = new HashMap<String, CharSequence>();
						ApplicationsStatus appInfo = null;
						endi += MSG_PKG_SIZE;
						if (endi > size) {
							endi = size;
						}
						for (i = j; i < endi; i++) {
							// An abort cuts the batch short, but the partial map is still posted.
							if (abort) {
								break; // exit this loop
							}
							appInfo = mAppList.get(i);
							map.put(appInfo.pkgName, loadLabel(appInfo.pkgName));
						}							
						Message msg = mHandler.obtainMessage(REFRESH_LABELS);
						msg.obj = map;						
						mHandler.sendMessage(msg);
					}
					// Load application icons in the reverse order
					Map<String, Drawable> map = new HashMap<String, Drawable>();
					ApplicationsStatus appInfo = null;
					for (i = imax-1; i >= 0; i--) {
						// Returning here skips REFRESH_DONE, so mLoadLabelsFinished stays false
						// and the next onStart starts a new loader.
						if (abort) {
							// if told to abort
							return;		
						}
						appInfo = mAppList.get(i);
						map.put(appInfo.pkgName, loadIcon(appInfo.pkgName));
					}
					{
						Message msg = mHandler.obtainMessage(REFRESH_ICONS);
						msg.obj = map;						
						mHandler.sendMessage(msg);					
					}
					// Send done after all other message
					Message doneMsg = mHandler.obtainMessage(REFRESH_DONE);
					mHandler.sendMessage(doneMsg);
					
					
					
					// Statuses are read after the done marker and are not checked against abort.
					ApplicationStatusDB db = ApplicationStatusDB.getAppdb(PrivacyLeaksDetails.this);
					Map<String, CApplicationsStatus> appinfomap = db.getStatusRecord();
					db.closeDb();
				
					Message infomsg = mHandler.obtainMessage(REFRESH_STATUS);
					infomsg.obj = appinfomap;
					mHandler.sendMessage(infomsg);
					
					Message sortMsg = mHandler.obtainMessage(SORT_LIST);
					mHandler.sendMessage(sortMsg);
					
					// Lets later onResume calls start the status thread.
					misStarted = true;
					return;
				}
			}
			// Reached when the copied list is null or empty.
			Log.w(DynamicPrivacyTag, "Empty or null application list");
		}
	}
	/**
	 * Reloads all status records on resume and posts them followed by a sort, checking abort
	 * before the read, before posting the statuses and before posting the sort.
	 */
	class StatusUpdateThread extends Thread {
		volatile boolean abort = false;
		public void setAbort() {
			abort = true;
		}
		public void run() {
			if(! abort){
				ApplicationStatusDB db = ApplicationStatusDB.getAppdb(PrivacyLeaksDetails.this);
				Map<String, CApplicationsStatus> appinfomap = db.getStatusRecord();
				db.closeDb();
				if(! abort){
					Message infomsg = mHandler.obtainMessage(REFRESH_STATUS);
					infomsg.obj = appinfomap;
					mHandler.sendMessage(infomsg);
					if(! abort){
						Message sortMsg = mHandler.obtainMessage(SORT_LIST);
						mHandler.sendMessage(sortMsg);
					}
				}
				
			}
		}
		
	}
	
	/**
	 * One row's model: package, scan fields from the database, rank, and the label and icon loaded
	 * separately.
	 */
	private static class ApplicationsStatus {
		public ApplicationsStatus(String pkg) {
			pkgName = pkg;
		}
		public String getPackage() {
			return pkgName;
		}
		public String getStatus() {
			return status;
		}
		public String getDate() {
			return date;
		}
		public String pkgName;
		private String status;
		private String date;
		private String malware;
		private String advlink;
		private String summary;
		private int rank = ApplicationStatusDB.DEFAULT_RANK;
		public Drawable appIcon;
		public String appName;
		
		/**
		 * Merges only fields that are set in other, and rank only when it differs from
		 * DEFAULT_RANK, so a partial record never clears existing data.
		 */
		public void refresh(ApplicationsStatus other) {
			if (other != null) {
				if (other.status != null) {
					status = other.status;
				}
				if (other.date != null) {
					date = other.date;
				}
				if (other.malware != null) {
					malware = other.malware;
				}
				if (other.advlink != null) {
					advlink = other.advlink;
				}
				if (other.summary != null) {
					summary = other.summary;
				}
				if (other.rank != ApplicationStatusDB.DEFAULT_RANK) {
					rank = other.rank;
				}
			}
			
		}
		/**
		 * A null icon leaves the current one in place.
		 */
		public void refreshIcon(Drawable icon) {
			if (icon != null) {
				appIcon = icon;
			}
		}
		/**
		 * A null label leaves the current name in place.
		 */
		public void refreshLabel(String label) {
			if (label != null) {
				appName = label;
			}
		}
		
		 /**
		  * Copies status, date, malware, advisory link and rank from the database record; summary
		  * stays null.
		  */
		 public static ApplicationsStatus convertTo(CApplicationsStatus status, String pkg) {
	        	ApplicationsStatus app;
	        	app = new ApplicationsStatus(pkg);
	        	app.status = status.getStatus();
	        	app.date = status.getDate();
	        	app.malware = status.getMalware();
	        	app.advlink = status.getAdvLink();
	        	app.rank = status.getRank();
	        	return app;	        	
	     }
	}
	/**
	 * This is a broadcast receiver which listens to broadcasts from the
	 * application installer on removal of packages.... 
	 */
	private class PackageIntentReceiver extends BroadcastReceiver {
        /**
         * Removals need the "package" data scheme to match intents carrying package: URIs;
         * external-storage changes carry no data, so they use a second filter.
         */
        void registerReceiver() {
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            PrivacyLeaksDetails.this.registerReceiver(this, filter);
            // Register for events related to sdcard installation.
            IntentFilter sdFilter = new IntentFilter();
            sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
            sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
            PrivacyLeaksDetails.this.registerReceiver(this, sdFilter);
        }
        public void onReceive(Context context, Intent intent) {
            String actionStr = intent.getAction();
            if (Intent.ACTION_PACKAGE_REMOVED.equals(actionStr)) {
                Uri data = intent.getData();
                // For "package:com.example.app" this yields "com.example.app".
                String pkgName = data.getEncodedSchemeSpecificPart();
                updatePackageList(actionStr, pkgName);
            } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(actionStr) || 
            		Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(actionStr)){
            	String[] pkgList = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            	if(pkgList == null || pkgList.length == 0){
            		return;
            	}
            	for(String pkgName:pkgList){
            		updatePackageList(Intent.ACTION_PACKAGE_REMOVED, pkgName);
            	}
            }
        }
    }
	
	/**
	 * This is a broacast receiver which listens to scanning service updates 
	 */
	private class UpdateReceiver extends BroadcastReceiver {
        /**
         * Listens for the scanning service's custom action without a data scheme.
         */
        void registerReceiver() {
            IntentFilter filter = new IntentFilter("rentevan_scanning_update_action");
            PrivacyLeaksDetails.this.registerReceiver(this, filter);
        }
        public void onReceive(Context context, Intent intent) {
            String actionStr = intent.getAction();
            if ("rentevan_scanning_update_action".equals(actionStr)) {
            	// The package comes from an extra and may be null; the handler then logs and
            	// ignores the message.
            	String pkgName = intent.getStringExtra("rentevan_scanning_update_package");
                updatePackageList("rentevan_scanning_update_action", pkgName);
            }
        } 
    }
	
	/**
	 * Aborts a loader that is still running, then starts a new one on a copy of the rows, so later
	 * main-thread changes to the adapter list do not affect the thread; with no rows the new
	 * thread is never started.
	 */
	private void initResourceThread() {
		
		if (mResourceThread != null) {
			if (mResourceThread.isAlive()) {
				mResourceThread.setAbort();
			}
		}
		mResourceThread = new ResourceLoaderThread();
		List<ApplicationsStatus> appList = mAppInfoAdapter.getBaseAppList();
		if (appList != null && appList.size() > 0) {
			mResourceThread.loadAllResources(new ArrayList<ApplicationsStatus>(appList));				
		}
		

	}
	/**
	 * Signals a previous status thread to stop, then always starts a new one.
	 */
	private void initStatusThread(){
		if (mStatusThread != null) {
			if (mStatusThread.isAlive()) {
				mStatusThread.setAbort();
			}
		}
		mStatusThread = new StatusUpdateThread();
		mStatusThread.start();
	}
}
