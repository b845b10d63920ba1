/*
 * Lists the user-installed, non-system apps other than this one, with each app's scan status, and
 * runs a device-wide scan from a start/stop button. onCreateView builds AppInfoAdapter with
 * package names only. onStart registers four broadcast receivers and posts INIT_PKG_INFO, which
 * compares the rows with the installed packages and then starts ResourceLoaderThread to fetch
 * labels in chunks of eight, then icons, then status records from ApplicationStatusDB. Worker
 * threads and receivers pass their results as messages to mHandler, which applies them to the
 * adapter, while progress and toast broadcasts go to the separate mProgresshandler. onStop aborts
 * the threads, drops messages still queued on mHandler and unregisters the receivers, so onStart
 * must run again before any broadcast reaches this fragment.
 */
package com.quavitra.rentevan.av.cloudantivirus;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevan.baseproject.customtypes.CApplicationsStatus;
import com.rentevan.baseproject.db.ApplicationStatusDB;
import com.rentevan.baseproject.util.AppUtil;
import com.rentevan.baseproject.util.Logs;
import com.quavitra.rentevan.av.ApplicationInfoActivity;
import com.quavitra.rentevan.av.ApplicationInfoActivity1;
import com.quavitra.rentevan.av.ApplicationScanningService;
import com.quavitra.rentevan.av.RentevanApplication;
import com.quavitra.rentevan.av.R;
import com.quavitra.rentevan.av.ScanDeviceService;
import com.quavitra.rentevan.av.privacydashboard.AppGradesFragment;
import com.quavitra.rentevan.av.privacydashboard.MalAppsAppGradesFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Also serves as the list's row-click listener: a tap opens a details activity whose message and
 * mode depend on the row's status string.
 */
public class ScanDevice extends Fragment implements
		AdapterView.OnItemClickListener {
	/**
	 * Shows btnstart while no scan service is running and btnstop while one runs; onResume and
	 * UPDATE_UI command 2 set the image, the click handler never does.
	 */
	public ImageButton start_stop_Button;
	/**
	 * Header line for scan progress text; hidden when scanning stops, shown by UPDATE_UI commands
	 * 4 and 6, or by onResume when the service is already running.
	 */
	public TextView headertxt;
	private static final String TAG = "AppList";
	/**
	 * Bundle key that carries the package name in every per-package handler message; handleMessage
	 * reads it before the switch.
	 */
	private static final String ATTR_PKG_NAME = "p";
	/**
	 * Bundle key that carries the progress value from ProgressReceiver to mProgresshandler.
	 */
	private static final String INC = "inc";
	private static final int DLG_BASE = 0;
	private static final int DLG_LOADING = DLG_BASE + 1;

	/**
	 * System default app icon, used by getView for rows whose icon has not loaded or could not be
	 * loaded; it is static, so it is shared across fragment instances and reassigned by each
	 * onCreateView.
	 */
	private static Drawable mDefaultAppIcon;

	private PackageManager mPm;
	private LayoutInflater mInflater;
	private ListView mListView;
	private AppInfoAdapter mAppInfoAdapter;
	private ResourceLoaderThread mResourceThread;
	private StatusUpdateThread mStatusThread;
	private PackageIntentReceiver mReceiver;
	private UpdateReceiver mUpdateReceiver;
	private UIReceiver mUiupdateReceiver;
	private ProgressReceiver mProgressReciever;
	/**
	 * Package of the most recently tapped row, written by onItemClick.
	 */
	private String mCurrentPkgName;
	/**
	 * Set true in onCreateView so initListView attaches the freshly built adapter exactly once,
	 * then cleared there; INIT_PKG_INFO compares against the installed list only while this is
	 * false, which after onCreateView it already is.
	 */
	private boolean mJustCreated = true;
	private RentevanApplication rentevan;

	/**
	 * Becomes true when ResourceLoaderThread's REFRESH_DONE arrives; NEXT_LOAD_STEP starts a
	 * loader only while it is false, and getView attaches scan-button listeners only once it is
	 * true.
	 */
	private boolean mLoadLabelsFinished = false;

	/**
	 * Set when a device scan starts or a package is added; while true, onResume and UPDATE_UI
	 * command 5 start a StatusUpdateThread to reload every status.
	 */
	private boolean mDeviceScan = false;
	// Message IDs
	private static final int HANDLER_MESSAGE_BASE = 0;

	/**
	 * Each ID is a separate what value; UPDATE_PROGRESS_BAR, COMPLETE_DEVICE_SCAN and TOAST are
	 * handled only by mProgresshandler, the others by mHandler.
	 */
	private static final int INIT_PKG_INFO = HANDLER_MESSAGE_BASE + 1;
	private static final int REMOVE_PKG = HANDLER_MESSAGE_BASE + 2;
	private static final int ADD_PKG_START = HANDLER_MESSAGE_BASE + 3;
	private static final int REFRESH_LABELS = HANDLER_MESSAGE_BASE + 4;
	private static final int REFRESH_DONE = HANDLER_MESSAGE_BASE + 5;
	private static final int NEXT_LOAD_STEP = HANDLER_MESSAGE_BASE + 6;
	private static final int REFRESH_ICONS = HANDLER_MESSAGE_BASE + 7;
	private static final int SORT_LIST = HANDLER_MESSAGE_BASE + 8;
	private static final int REFRESH_STATUS = HANDLER_MESSAGE_BASE + 9;
	private static final int UPDATE_STATUS = HANDLER_MESSAGE_BASE + 10;
	private static final int UPDATE_UI = HANDLER_MESSAGE_BASE + 11;
	private static final int RESET_STATUS = HANDLER_MESSAGE_BASE + 12;
	private static final int UPDATE_PROGRESS_BAR = HANDLER_MESSAGE_BASE + 13;
	private static final int COMPLETE_DEVICE_SCAN = HANDLER_MESSAGE_BASE + 14;
	private static final int TOAST = HANDLER_MESSAGE_BASE + 15;

	/**
	 * Item IDs for the long-press menu, read back in onContextItemSelected.
	 */
	private static final int CONTEXT_MENU_SEE_PRIVACY_DETAILS = 1;
	private static final int CONTEXT_MENU_UN_INSTALL = 2;
	private static final int CONTEXT_MENU_RE_SCAN = 3;
	/**
	 * Bundle keys that updateUi uses to pass the UI command number and its string payload to
	 * UPDATE_UI.
	 */
	private static final String ATTR_COMMAND = "c";
	private static final String ATTR_MSG = "m";

	/**
	 * Reciever to respond to Scanning service updates Each scanning service
	 * update broadcasts a message to the app list
	 * 
	 */
	private class UpdateReceiver extends BroadcastReceiver {

		/**
		 * Registered through registerAppReceiver, which on Android 13 and later marks the receiver
		 * not exported, so there it receives only this app's broadcasts.
		 */
		void registerReceiver() {

			IntentFilter filter = new IntentFilter(
					"rentevan_scanning_update_action");
			filter.addAction("rentevan_scanning_default_removed");
			registerAppReceiver(this, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionStr = intent.getAction();
			// Both actions carry the package in the same extra; updatePackageList turns the first
			// into UPDATE_STATUS and the second into RESET_STATUS.
			if ("rentevan_scanning_update_action".equals(actionStr)) {
				String pkgName = intent
						.getStringExtra("rentevan_scanning_update_package");
				updatePackageList("rentevan_scanning_update_action", pkgName);
			} else if ("rentevan_scanning_default_removed".equals(actionStr)) {
				String pkgName = intent
						.getStringExtra("rentevan_scanning_update_package");
				updatePackageList("rentevan_scanning_default_removed",
						pkgName);
			}
		}
	}

	/**
	 * Reciever to respond to Scanning service updates Each scanning service
	 * update broadcasts a message to the app list
	 * 
	 */
	private class UIReceiver extends BroadcastReceiver {
		/**
		 * Same registration path as UpdateReceiver, with a single action.
		 */
		void registerReceiver() {
			IntentFilter filter = new IntentFilter("rentevan_ui_update_action");
			registerAppReceiver(this, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionStr = intent.getAction();
			if ("rentevan_ui_update_action".equals(actionStr)) {
				int command = intent.getIntExtra("rentevan_ui_update_command", -1);
				// Commands 1 to 6 are forwarded unchanged with their data string; a missing extra
				// (-1) or any other value falls to default and is dropped. What each number does
				// is decided in UPDATE_UI in mHandler.
				switch (command) {
				case 1:
					String data = intent.getStringExtra("rentevan_ui_data");
					updateUi("rentevan_ui_update_action", command, data);
					break;
				case 2:
					data = intent.getStringExtra("rentevan_ui_data");
					updateUi("rentevan_ui_update_action", command, data);
					break;
				case 3:
					data = intent.getStringExtra("rentevan_ui_data");
					updateUi("rentevan_ui_update_action", command, data);
					break;
				case 4:
					data = intent.getStringExtra("rentevan_ui_data");
					updateUi("rentevan_ui_update_action", command, data);
					break;
				case 5:
					data = intent.getStringExtra("rentevan_ui_data");
					updateUi("rentevan_ui_update_action", command, data);
					break;
				case 6:
					data = intent.getStringExtra("rentevan_ui_data");
					updateUi("rentevan_ui_update_action", command, data);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Broadcast Reciever for package install, removal and external storage
	 * updates
	 * 
	 * 
	 */
	private class PackageIntentReceiver extends BroadcastReceiver {
		/**
		 * Two filters are needed: package broadcasts carry a package: data URI and match only when
		 * the scheme is added, while the external-storage broadcasts carry no data and would not
		 * match a filter that has a scheme. PACKAGE_CHANGED matches here, but onReceive has no
		 * branch for it.
		 */
		void registerReceiver() {
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
			filter.addDataScheme("package");
			getActivity().registerReceiver(this, filter);
			IntentFilter sdFilter = new IntentFilter();
			sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
			sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
			getActivity().registerReceiver(this, sdFilter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionStr = intent.getAction();
			if (Intent.ACTION_PACKAGE_ADDED.equals(actionStr)
					|| Intent.ACTION_PACKAGE_REMOVED.equals(actionStr)) {
				Uri data = intent.getData();
				// For a URI of the form package:com.example.app, the scheme-specific part is
				// com.example.app, the package name.
				String pkgName = data.getEncodedSchemeSpecificPart();
				updatePackageList(actionStr, pkgName);
			} else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE
					.equals(actionStr)
					|| Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE
							.equals(actionStr)) {
				String[] pkgList = intent
						.getStringArrayExtra("android.intent.extra.changed_package_list");
				// With no changed-package list there is nothing to refresh.
				if (pkgList == null || pkgList.length == 0) {
					// Do nothing
					return;
				}
				// Each package is removed and then re-added, so its row is rebuilt with a fresh
				// label and icon; both become mHandler messages that run in this order. When the
				// package manager can no longer find the package, ADD_PKG_START drops it.
				for (String pkgName : pkgList) {
					// Just update the package
					updatePackageList(Intent.ACTION_PACKAGE_REMOVED, pkgName);
					updatePackageList(Intent.ACTION_PACKAGE_ADDED, pkgName);
				}
			}
		}
	}

	/** A custom BroadCast receiver to recieve complete Progress dialog updates */
	private class ProgressReceiver extends BroadcastReceiver {
		/**
		 * Receives progress, completion and toast broadcasts, and hands all three to
		 * mProgresshandler rather than to mHandler.
		 */
		void registerReceiver() {
			IntentFilter filter = new IntentFilter(
					"action_progess_update");
			filter.addAction("rentevan_complete_device_scan");
			filter.addAction("rentevan_toast_command");
			registerAppReceiver(this, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"action_progess_update")) {
				// -1 is the default returned when the extra is absent, so a missing value is
				// ignored; any other value, including 0, becomes the new bar position and
				// percentage text.
				int increment = intent
						.getIntExtra("data_inc",
								-1);
				if (increment != -1) {
					Logs.is("Recieved Increment " + increment);
					Bundle data = new Bundle();
					data.putInt(INC, increment);
					Message msg = mProgresshandler
							.obtainMessage(UPDATE_PROGRESS_BAR);
					msg.setData(data);
					mProgresshandler.sendMessage(msg);

				}

			} else if (intent.getAction().equals(
					"rentevan_complete_device_scan")) {

				Message msg = mProgresshandler
						.obtainMessage(COMPLETE_DEVICE_SCAN);
				mProgresshandler.sendMessage(msg);
			} else if (intent.getAction().equals(
					"rentevan_toast_command")) {

				String command = intent
						.getStringExtra("rentevan_toast_data");
				// A null toast string is dropped; a non-null one travels as msg.obj instead of in
				// a bundle.
				if (command != null) {
					Message msg = mProgresshandler.obtainMessage(TOAST);
					msg.obj = command;
					mProgresshandler.sendMessage(msg);
				}

			}
		}
	}

	/**
	 * Bound to the thread that creates the fragment. ResourceLoaderThread, StatusUpdateThread and
	 * the receivers post here, and after construction the adapter's rows are changed only in this
	 * method.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Map<String, CharSequence> labelMap;
			Map<String, CApplicationsStatus> statusmap;

			List<ApplicationInfo> newList;
			String pkgName = null;
			// getData returns an empty bundle when none was set, so for empty messages pkgName is
			// simply null and only the per-package cases check it.
			Bundle data = msg.getData();
			if (data != null) {
				pkgName = data.getString(ATTR_PKG_NAME);
			}
			switch (msg.what) {

			case SORT_LIST:
				if (mAppInfoAdapter != null) {
					mAppInfoAdapter.sort();
				}
				break;
			// Marks labels and icons as loaded; the NEXT_LOAD_STEP sent next then sees the flag
			// and starts no further loader.
			case REFRESH_DONE:
				mLoadLabelsFinished = true;
				// Start the next step
				mHandler.sendEmptyMessage(NEXT_LOAD_STEP);
				break;
			// A loader whose run was aborted never sends REFRESH_DONE, so the next NEXT_LOAD_STEP,
			// for example after the following onStart, starts a new one.
			case NEXT_LOAD_STEP:
				if (!mLoadLabelsFinished) {
					initResourceThread();
				}

				break;

			case REFRESH_LABELS:
				labelMap = (Map<String, CharSequence>) msg.obj;
				if (labelMap != null && mAppInfoAdapter != null) {
					mAppInfoAdapter.bulkUpdateLabels(labelMap);
				}
				break;

			case REFRESH_ICONS:
				Map<String, android.graphics.drawable.Drawable> iconMap = (Map<String, android.graphics.drawable.Drawable>) msg.obj;
				if (iconMap != null && mAppInfoAdapter != null) {
					mAppInfoAdapter.bulkUpdateIcons(iconMap);
				}
				break;

			// updateAppList queues ADD_PKG_START for packages that have no row and removes rows
			// whose package is gone; NEXT_LOAD_STEP always follows, even when the comparison is
			// skipped.
			case INIT_PKG_INFO:
				if (!mJustCreated) {
					newList = getInstalledApps();
					updateAppList(newList);
				}

				// Now initialize list back again
				mHandler.sendEmptyMessage(NEXT_LOAD_STEP);
				break;

			// Wrapped in a one-element list because removeFromList takes a batch.
			case REMOVE_PKG:
				if (pkgName == null) {
					Log.w(TAG, "Ignoring message:REMOVE_PKG for null pkgName");
					return;
				}
				List<String> pkgList = new ArrayList<String>();
				pkgList.add(pkgName);
				if (mAppInfoAdapter != null) {
					mAppInfoAdapter.removeFromList(pkgList);
				}
				break;

			// Merges database records into matching rows and re-sorts; a null map still triggers
			// the sort.
			case REFRESH_STATUS:
				statusmap = (Map<String, CApplicationsStatus>) msg.obj;
				if (mAppInfoAdapter != null) {

					if (statusmap != null) {
						mAppInfoAdapter.bulkUpdateStatus(statusmap);
					}
					mAppInfoAdapter.sort();
				}
				break;

			// Reads one package's record from ApplicationStatusDB on this thread and merges it;
			// when no record exists the row keeps its previous status.
			case UPDATE_STATUS:
				if (pkgName == null) {
					Log.w(TAG, "Ignoring message:REMOVE_PKG for null pkgName");
					return;
				}
				if (mAppInfoAdapter != null) {
					ApplicationStatusDB db = ApplicationStatusDB
							.getAppdb(getActivity());
					CApplicationsStatus status = db.getStatusRecord(pkgName);
					db.closeDb();
					if (status != null) {
						ApplicationsStatus app = ApplicationsStatus.convertTo(
								status, pkgName);
						mAppInfoAdapter.bulkUpdateStatus(app);
					}
				}
				break;

			// Command 1 shows a toast, 2 switches the button image ("start" also hides the
			// header), 3 writes the app being processed into the header, 4 shows the header, 5
			// marks a device scan and reloads statuses, 6 shows the in-progress text.
			case UPDATE_UI:
				int command = data.getInt(ATTR_COMMAND);
				if (command == 1) {
					String toastmsg = data.getString(ATTR_MSG);
					Toast.makeText(getActivity(), toastmsg, Toast.LENGTH_SHORT)
							.show();
				} else if (command == 2) {
					String state = data.getString(ATTR_MSG);
					// The match ignores case, and any state other than start or stop leaves the
					// button as it is.
					if (state.equalsIgnoreCase("start")) {
						start_stop_Button.setImageResource(R.drawable.btnstart);
						headertxt.setVisibility(View.GONE);
					} else if (state.equalsIgnoreCase("stop")) {
						start_stop_Button.setImageResource(R.drawable.btnstop);
					}
				} else if (command == 3) {
					// For example, with title Maps the header reads: Currently Processing " Maps
					// ", with the prefix in bold.
					String title = data.getString(ATTR_MSG);
					headertxt.setText(Html
							.fromHtml("<b>Currently Processing </b>\" " + title
									+ " \""));
				} else if (command == 4) {
					headertxt.setVisibility(View.VISIBLE);
				} else if (command == 5) {
					mDeviceScan = true;
					initStatusThread();
				} else if (command == 6) {
					headertxt.setText("Device Scan in progress...");
					headertxt.setVisibility(View.VISIBLE);

				}

				break;

			// Clears the row's scan fields, so getItemViewType then treats it as never scanned.
			case RESET_STATUS:
				if (pkgName == null) {
					Log.w(TAG, "Ignoring message:REMOVE_PKG for null pkgName");
					return;
				}
				if (mAppInfoAdapter != null) {
					mAppInfoAdapter.updateStatus(pkgName);
				}
				break;

			// mDeviceScan is set before the null check, so even a message that is dropped enables
			// status reloads in onResume.
			case ADD_PKG_START:
				mDeviceScan = true;
				if (pkgName == null) {
					Log.w(TAG,
							"Ignoring message:ADD_PKG_START for null pkgName");
					return;
				}
				ApplicationInfo appInfo = null;
				try {
					appInfo = mPm.getApplicationInfo(pkgName, 0);
					if (appInfo == null) {
						// Weird case, ignore
						return;
					}
				} catch (PackageManager.NameNotFoundException e) {
					// This is unlikely, since we got an add package message
					// Ignore
					Log.w(TAG, "Couldnt find application info for:" + pkgName);
					return;
				}

				// Unlike the initial rows, which get their label and icon from
				// ResourceLoaderThread, a newly added row loads both here on this thread; it
				// starts with no status.
				ApplicationsStatus info = new ApplicationsStatus(pkgName);
				info.appName = loadLabel(pkgName).toString();
				info.appIcon = loadIcon(pkgName);
				if (mAppInfoAdapter != null) {
					// sort() also notifies the list; pkgmap is updated as well so that a later
					// updateAppList sees the package as existing.
					mAppInfoAdapter.mApplist.add(info);
					mAppInfoAdapter.sort();
					mAppInfoAdapter.pkgmap.put(pkgName, pkgName);
				}
				break;
			}
		}
	};

	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	static class AppViewHolder {
		TextView appName;
		ImageView appIcon;
		TextView app_status;
		TextView app_date;
		TextView app_lastScan;
		Button app_scanButton;
	}

	/**
	 * Extends Base Adapter 7 differernt View Types Scanned Removed Never Scan
	 * In Process in Process - last Scanned Inqueue Inqueue - last Scanned
	 * 
	 */
	class AppInfoAdapter extends BaseAdapter {

		/**
		 * The view type is derived from each row's status string in getItemViewType; rows are
		 * matched to updates by package name throughout.
		 */
		public static final int TYPE_SCANED = 0;
		public static final int TYPE_REMOVE = 1;
		public static final int TYPE_NEVER_SCAN = 2;
		public static final int TYPE_IN_PROCESSING = 3;
		public static final int TYPE_IN_PROCESSING_LASTSCANNED = 4;
		public static final int TYPE_IN_QUEUE = 5;
		public static final int TYPE_IN_QUEUE_LASTSCANNED = 6;
		/**
		 * getViewTypeCount returns this, so ListView keeps a separate recycle pool for each type;
		 * every type constant must stay below it.
		 */
		public static final int TYPE_MAX_COUNT = 7;

		/**
		 * Mutated directly by ADD_PKG_START in mHandler and through removeFromList;
		 * ResourceLoaderThread receives a copy of it rather than this list.
		 */
		public List<ApplicationsStatus> mApplist = new ArrayList<ApplicationsStatus>();
		/**
		 * Key and value are both the package name; it serves as the membership set that
		 * updateAppList checks against.
		 */
		public Map<String, String> pkgmap = new HashMap<String, String>();

		/**
		 * Rows start with only a package name; labels, icons and status arrive later through the
		 * bulk update methods.
		 */
		public AppInfoAdapter(List<ApplicationInfo> list) {
			ApplicationsStatus appinfo;
			for (ApplicationInfo info : list) {
				appinfo = new ApplicationsStatus(info.packageName);
				mApplist.add(appinfo);
				pkgmap.put(info.packageName, info.packageName);

			}
		}

		/**
		 * Only packages present in the map change, and rows missing from a chunk keep their label;
		 * there is one notify per call, so a chunk of eight labels causes one redraw.
		 */
		public void bulkUpdateLabels(Map<String, CharSequence> map) {
			if (map == null) {
				return;
			}
			boolean changed = false; // Did anything change ?
			for (ApplicationsStatus appinfo : mApplist) {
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

		/**
		 * Looks rows up by exact package name; each matched record is converted and merged with
		 * refresh, which keeps a row's existing fields wherever the record has nulls.
		 */
		public void bulkUpdateStatus(Map<String, CApplicationsStatus> list) {
			if (list == null) {
				return;
			}
			boolean changed = false; // Did anything change ?
			for (ApplicationsStatus appinfo : mApplist) {
				if (appinfo != null) {
					CApplicationsStatus status = list.get(appinfo.pkgName);
					if (status != null) {
						ApplicationsStatus app = ApplicationsStatus.convertTo(
								status, appinfo.pkgName);
						appinfo.refresh(app);
						changed = true;
					}
				}
			}
			if (changed) {
				notifyDataSetChanged();
			}
		}

		/**
		 * Matches the package ignoring case and stops at the first matching row.
		 */
		public void bulkUpdateStatus(ApplicationsStatus app) {
			if (app == null) {
				return;
			}
			boolean changed = false; // Did anything change ?
			for (ApplicationsStatus appinfo : mApplist) {
				if (appinfo != null) {
					if (app.pkgName.equalsIgnoreCase(appinfo.pkgName)) {
						appinfo.refresh(app);
						changed = true;
						break;
					}
				}
			}
			if (changed) {
				notifyDataSetChanged();
			}
		}

		/**
		 * Clears the scan fields of the first row matching pkg, ignoring case.
		 */
		public void updateStatus(String pkg) {
			if (pkg == null) {
				return;
			}
			boolean changed = false; // Did anything change ?
			for (ApplicationsStatus appinfo : mApplist) {
				if (appinfo != null) {
					if (pkg.equalsIgnoreCase(appinfo.pkgName)) {
						appinfo.refresh();
						changed = true;
						break;
					}
				}
			}
			if (changed) {
				notifyDataSetChanged();
			}
		}

		/**
		 * Every non-null row counts as changed, but refreshIcon ignores a null icon, so a row
		 * missing from the map or whose icon failed to load keeps its current icon.
		 */
		public void bulkUpdateIcons(
				Map<String, android.graphics.drawable.Drawable> icons) {
			if (icons == null) {
				return;
			}
			boolean changed = false; // Did anything change ?
			for (ApplicationsStatus appinfo : mApplist) {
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

		public List<ApplicationsStatus> getBaseAppList() {
			return mApplist;
		}

		/**
		 * Sorts in place and always notifies, so ADD_PKG_START and the status messages rely on
		 * this call to redraw.
		 */
		public void sort() {
			if (mApplist != null) {
				sortList(mApplist);
				notifyDataSetChanged();
			}
		}

		public void sortList(List<ApplicationsStatus> list) {
			// Orders by display label ignoring case, falling back to the package name until labels
			// load, so the order can shift as REFRESH_LABELS arrives; for example, labels beta and
			// Alpha sort Alpha first. A null row or a null name yields -1.
			Collections.sort(list, new Comparator<ApplicationsStatus>() {
				public int compare(ApplicationsStatus object1,
						ApplicationsStatus object2) {
					String s1, s2;
					int ret = -1;
					if (object1 == null || object2 == null) {
						return ret;
					}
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
					if (s1 == null || s2 == null) {
						return ret;
					}
					return s1.compareToIgnoreCase(s2);
				}
			});
		}

		public int getCount() {
			return mApplist.size();
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		/**
		 * Compares the status string, ignoring case, with localized resource strings, so stored
		 * statuses must equal one of them. Processing and queued split on whether a last-scan date
		 * exists: queued with a date gives TYPE_IN_QUEUE_LASTSCANNED, and an unmatched or null
		 * status gives TYPE_NEVER_SCAN.
		 */
		@Override
		public int getItemViewType(int position) {
			int type = TYPE_NEVER_SCAN;
			if (mApplist != null) {
				ApplicationsStatus status = mApplist.get(position);
				if (status != null && status.getStatus() != null) {
					if (status.getStatus().compareToIgnoreCase(
							getString(R.string.s_safe)) == 0) {
						type = TYPE_SCANED;
					} else if (status.getStatus().compareToIgnoreCase(
							getString(R.string.s_malicious)) == 0) {
						type = TYPE_REMOVE;
					} else if (status.getStatus().compareToIgnoreCase(
							getString(R.string.s_processing)) == 0
							&& status.getDate() == null) {
						type = TYPE_IN_PROCESSING;
					} else if (status.getStatus().compareToIgnoreCase(
							getString(R.string.s_processing)) == 0
							&& status.getDate() != null) {
						type = TYPE_IN_PROCESSING_LASTSCANNED;
					} else if (status.getStatus().compareToIgnoreCase(
							getString(R.string.s_queue)) == 0
							&& status.getDate() == null) {
						type = TYPE_IN_QUEUE;
					} else if (status.getStatus().compareToIgnoreCase(
							getString(R.string.s_queue)) == 0
							&& status.getDate() != null) {
						type = TYPE_IN_QUEUE_LASTSCANNED;
					}
				} else {
					type = TYPE_NEVER_SCAN;
				}
			}
			return type;
		}

		/**
		 * Returns null only when the list is empty; otherwise position must be within range.
		 */
		public ApplicationsStatus getItem(int position) {
			return (mApplist != null && mApplist.size() != 0) ? mApplist
					.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * ListView recycles views only within one type, so a reused row already matches this row's
		 * type and its scan-button text from earlier binds.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position >= mApplist.size())
				return null;
			int type = getItemViewType(position);
			ApplicationsStatus appinfo = mApplist.get(position);
			if (appinfo == null) {
				return null;
			}
			AppViewHolder holder;
			// New rows start with white text; the type switch below then overrides the status
			// colour.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.clound_antivirus_scandevice_listitem, null);
				holder = new AppViewHolder();
				holder.appName = (TextView) convertView
						.findViewById(R.id.cantivirus_app_title);
				holder.appIcon = (ImageView) convertView
						.findViewById(R.id.cantivirus_app_icon);
				holder.app_status = (TextView) convertView
						.findViewById(R.id.cantivirus_app_status);
				holder.app_date = (TextView) convertView
						.findViewById(R.id.cantivirus_app_date);
				holder.app_lastScan = (TextView) convertView
						.findViewById(R.id.cantivirus_app_lastscan);
				holder.app_scanButton = (Button) convertView
						.findViewById(R.id.cantivirus_scan_now);
				holder.app_date.setTextColor(Color.WHITE);
				holder.appName.setTextColor(Color.WHITE);
				holder.app_status.setTextColor(Color.WHITE);
				holder.app_lastScan.setTextColor(Color.WHITE);

				convertView.setTag(holder);
			} else {
				holder = (AppViewHolder) convertView.getTag();
			}
			// The scanned, processing and queued types show the re-scan text padded with spaces,
			// malicious rows show a bold orange Remove, and never-scanned rows keep the layout's
			// button text; the date fields are visible only when a last scan exists.
			switch (type) {
			case TYPE_SCANED:
				holder.app_status.setTextColor(getResources().getColor(
						R.color.sky_blue));
				holder.app_lastScan.setVisibility(View.VISIBLE);
				holder.app_date.setVisibility(View.VISIBLE);
				holder.app_scanButton.setText(" "
						+ getString(R.string.s_re_scan) + "  ");
				break;
			case TYPE_REMOVE:
				holder.app_scanButton.setText("Remove ");
				holder.app_scanButton.setTypeface(Typeface.DEFAULT_BOLD);
				holder.app_scanButton.setTextColor(getResources().getColor(
						R.color.orange));
				holder.app_status.setTextColor(getResources().getColor(
						R.color.orange));
				holder.app_lastScan.setVisibility(View.VISIBLE);
				holder.app_date.setVisibility(View.VISIBLE);
				break;
			case TYPE_NEVER_SCAN:
				holder.app_status.setTextColor(Color.WHITE);
				holder.app_lastScan.setVisibility(View.INVISIBLE);
				holder.app_date.setVisibility(View.INVISIBLE);
				break;
			case TYPE_IN_PROCESSING:
				holder.app_status.setTextColor(Color.GREEN);
				holder.app_lastScan.setVisibility(View.INVISIBLE);
				holder.app_date.setVisibility(View.INVISIBLE);
				holder.app_scanButton.setText(" "
						+ getString(R.string.s_re_scan) + "  ");
				break;
			case TYPE_IN_PROCESSING_LASTSCANNED:
				holder.app_status.setTextColor(Color.GREEN);
				holder.app_lastScan.setVisibility(View.VISIBLE);
				holder.app_date.setVisibility(View.VISIBLE);
				holder.app_scanButton.setText(" "
						+ getString(R.string.s_re_scan) + "  ");
				break;
			case TYPE_IN_QUEUE:
				holder.app_status.setTextColor(Color.GREEN);
				holder.app_lastScan.setVisibility(View.INVISIBLE);
				holder.app_date.setVisibility(View.INVISIBLE);
				holder.app_scanButton.setText(" "
						+ getString(R.string.s_re_scan) + "  ");
				break;
			case TYPE_IN_QUEUE_LASTSCANNED:
				holder.app_status.setTextColor(Color.GREEN);
				holder.app_lastScan.setVisibility(View.VISIBLE);
				holder.app_date.setVisibility(View.VISIBLE);
				holder.app_scanButton.setText(" "
						+ getString(R.string.s_re_scan) + "  ");
				break;

			}
			// Bind the data efficiently with the holder.
			if (mLoadLabelsFinished) {
				// Until REFRESH_DONE sets mLoadLabelsFinished, no listener is attached; a new
				// listener on each bind captures this row's current type and position.
				ClickListener l = new ClickListener();
				l.settype(type);
				l.setposition(position);
				holder.app_scanButton.setOnClickListener(l);
			}

			// Before labels and icons load, rows show the package name and the default system
			// icon.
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
			// A null status or date shows as empty text.
			holder.app_status.setText(appinfo.status);
			holder.app_date.setText(appinfo.date);
			return convertView;
		}

		/**
		 * Removes only the first match, ignoring case, and breaks at once, which also avoids
		 * indexing past the shortened list; pkgmap is cleared under the exact name passed in.
		 */
		private void removePkgBase(String pkgName) {
			ApplicationsStatus app;
			int imax = mApplist.size();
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
		 * Notifies once for the whole batch; found is true whenever the list is non-empty, whether
		 * or not any row matched.
		 */
		public void removeFromList(List<String> pkgNames) {
			if (pkgNames == null || pkgNames.size() <= 0) {
				return;
			}
			// Clear from list and map
			boolean found = false;
			for (String pkg : pkgNames) {
				removePkgBase(pkg);
				found = true;
			}
			if (found) {
				notifyDataSetChanged();
			}
		}

		/**
		 * Type and position are fixed when the row is bound; onClick reads mApplist at that
		 * position at the moment of the click.
		 */
		private class ClickListener implements View.OnClickListener {
			public int type;
			public int position;

			public void settype(int type) {
				this.type = type;
			}

			public void setposition(int pos) {
				this.position = pos;
			}

			@Override
			public void onClick(View v) {

				// Processing and queued rows only show the wait toast, so a package already in the
				// scanner is not sent again from here.
				if (type == TYPE_IN_PROCESSING
						|| type == TYPE_IN_PROCESSING_LASTSCANNED
						|| type == TYPE_IN_QUEUE
						|| type == TYPE_IN_QUEUE_LASTSCANNED) {
					Toast.makeText(getActivity(),
							getString(R.string.s_wait_msg), Toast.LENGTH_SHORT)
							.show();
				} else if (type == TYPE_REMOVE) {// Remove
					// ACTION_DELETE with a package: URI asks the system to uninstall that package,
					// with confirmation.
					if (mApplist == null || mApplist.size() == 0) {
						return;
					}
					ApplicationsStatus appInfo = mApplist.get(position);
					if (appInfo != null) {
						Uri packageURI = Uri.parse("package:"
								+ appInfo.getPackage());
						Intent uninstallIntent = new Intent(
								Intent.ACTION_DELETE, packageURI);
						startActivity(uninstallIntent);
					}
				} else {// Re.Scan
					// Both scanned and never-scanned rows land here and start
					// ApplicationScanningService with the package in the "package" extra.
					ApplicationsStatus appInfo = mApplist.get(position);
					if (appInfo != null) {

						Intent i = new Intent(getActivity(),
								ApplicationScanningService.class);
						i.putExtra("package",
								appInfo.pkgName);
						getActivity().startService(i);
					}

				}

			}

		}
	}

	/**
	 * Row model: pkgName is its identity, appName and appIcon are filled in by the loaders, and
	 * the private fields mirror a CApplicationsStatus record. rank uses -2 to mean not set for
	 * merging, while refresh() resets it to -1.
	 */
	private static class ApplicationsStatus {
		public String pkgName;
		public String appName;
		public Drawable appIcon;
		private String status;
		private String date;
		private String malware;
		private String advlink;
		private String summary;
		private int rank = -2;

		public ApplicationsStatus(String pkg) {
			this.pkgName = pkg;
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

		public String getTitle() {
			return appName;
		}

		public String getMalware() {
			return malware;
		}

		public String getAdvLink() {
			return advlink;
		}

		public String getSummary() {
			return summary;
		}

		public int getRank() {
			return rank;
		}

		public Drawable getIcon() {
			return appIcon;
		}

		/**
		 * Merges only the set fields: with arg.status "safe" and arg.date null, the status changes
		 * and the old date stays. Name and icon are never touched here.
		 */
		public void refresh(ApplicationsStatus arg) {
			if (arg == null) {
				return;
			}
			if (arg.status != null) {
				status = arg.status;
			}
			if (arg.date != null) {
				date = arg.date;
			}
			if (arg.malware != null) {
				malware = arg.malware;
			}
			if (arg.advlink != null) {
				advlink = arg.advlink;
			}
			if (arg.summary != null) {
				summary = arg.summary;
			}
			if (arg.rank != -2) {
				rank = arg.rank;
			}

		}

		/**
		 * Clears every scan field, so getItemViewType returns TYPE_NEVER_SCAN; rank becomes -1,
		 * which a later merge can overwrite because it differs from -2.
		 */
		public void refresh() {
			status = null;
			date = null;
			malware = null;
			advlink = null;
			summary = null;
			rank = -1;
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
		 * summary is not copied, so merging a converted record never changes a row's summary.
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

	/**
	 * Without a container it returns null and builds nothing. Order matters: mPm must be set
	 * before getInstalledApps, and mListView before initListView sets the adapter. The receivers
	 * are created here but registered only in onStart.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = null;
		if (container == null) {
			return null;
		}
		root = inflater.inflate(R.layout.scandevice, container, false);
		pBar = (ProgressBar) root.findViewById(R.id.ca_progressbar);
		percentage = (TextView) root.findViewById(R.id.percentage);
		start_stop_Button = (ImageButton) root
				.findViewById(R.id.start_scanning_button);
		start_stop_Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Logs.ic("Onclick Start Scan device service");
				// When no scan service is running, it resets the label to 0% and starts
				// ScanDeviceService; otherwise it shows a toast, stops the service and hides the
				// header.
				if (!rentevan.isServiceRunning()) {
					mDeviceScan = true;
					percentage.setText("0%");
					Intent i = new Intent(getActivity(),
							ScanDeviceService.class);
					getActivity().startService(i);
				} else {
					RentevanApplication.displayToast(ScanDevice.this
							.getString(R.string.mis_text97));
					getActivity().stopService(
							new Intent(getActivity(), ScanDeviceService.class));
					headertxt.setVisibility(View.GONE);
				}
			}
		});

		mPm = getActivity().getPackageManager();
		rentevan = (RentevanApplication) getActivity().getApplicationContext();
		mInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Loaded from system resources, so it does not depend on this app's resources.
		mDefaultAppIcon = Resources.getSystem().getDrawable(
				android.R.drawable.sym_def_app_icon);
		List<ApplicationInfo> appList = getInstalledApps();
		mAppInfoAdapter = new AppInfoAdapter(appList);
		headertxt = (TextView) root.findViewById(R.id.headertext);
		ListView lv = (ListView) root.findViewById(android.R.id.list);
		mReceiver = new PackageIntentReceiver();
		mUpdateReceiver = new UpdateReceiver();
		mUiupdateReceiver = new UIReceiver();
		mProgressReciever = new ProgressReceiver();
		lv.setOnItemClickListener(this);
		lv.setSaveEnabled(true);
		lv.setItemsCanFocus(false);
		ColorDrawable divider = new ColorDrawable(Color.WHITE);
		lv.setDivider(divider);
		lv.setDividerHeight(1);
		lv.setFocusable(false);
		// Only malicious and safe rows get a menu, and the status is compared here
		// case-sensitively, unlike in getItemViewType. The v == mListView check holds because
		// mListView is assigned below, before any long press can happen.
		lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				if (v == mListView) {
					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
					menu.setHeaderTitle(getString(R.string.s_contextmenu_title_details));
					ApplicationsStatus appStatus = mAppInfoAdapter
							.getItem(info.position);
					if (appStatus != null) {
						String mPackage = appStatus.getPackage();
						if (mPackage != null) {
							String status = appStatus.getStatus();
							if (status != null
									&& status.equals(getString(R.string.s_malicious))) {
								createMaContextMenuForMalApps(menu, v, menuInfo);
							} else if (status != null
									&& status.equals(getString(R.string.s_safe))) {
								Log.v("Rentevan", "status " + status
										+ " package " + mPackage);
								createMaContextMenu(menu, v, menuInfo);
							}
						}
					}
				}
			}
		});
		mListView = lv;
		// A view created again, as after the back stack, needs the adapter again.
		mJustCreated = true;
		initListView();
		return root;
	}

	/**
	 * Safe rows offer only the privacy details item.
	 */
	private void createMaContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, CONTEXT_MENU_SEE_PRIVACY_DETAILS, 0,
				getString(R.string.s_see_privacy_details));
	}

	/**
	 * Malicious rows additionally offer re-scan and uninstall.
	 */
	private void createMaContextMenuForMalApps(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, CONTEXT_MENU_SEE_PRIVACY_DETAILS, 0,
				getString(R.string.s_see_privacy_details));
		menu.add(0, CONTEXT_MENU_RE_SCAN, 0, getString(R.string.s_re_scan));
		menu.add(0, CONTEXT_MENU_UN_INSTALL, 0, getString(R.string.s_uninstall));
	}

	/**
	 * Kickoff the whole process and register broadcast receiver for all the
	 * required state change
	 */
	@Override
	public void onStart() {
		// Each receiver registered here is unregistered in onStop, so the two calls must stay
		// paired. INIT_PKG_INFO then compares packages and, through NEXT_LOAD_STEP, starts loading
		// resources if that has not finished yet.
		super.onStart();
		mReceiver.registerReceiver();
		mUpdateReceiver.registerReceiver();
		mUiupdateReceiver.registerReceiver();
		mProgressReciever.registerReceiver();
		// Look for only new changes, current list is already shown
		sendMessageToHandler(INIT_PKG_INFO);
	}

	/**
	 * Sync the start/stop button, header text and progress bar with the state
	 * of the scanning service
	 */

	public void onResume() {
		// Brings the button, header and progress bar in line with the application's view of
		// whether the scan service runs; the header text comes from AppUtil as HTML.
		super.onResume();
		
		if (!rentevan.isServiceRunning()) {
			start_stop_Button.setImageResource(R.drawable.btnstart);
			headertxt.setVisibility(View.GONE);
		} else {

			start_stop_Button.setImageResource(R.drawable.btnstop);
			headertxt.setVisibility(View.VISIBLE);
			String text = AppUtil.getdevicescantext(getActivity());
			if (text != null) {
				headertxt.setText(Html.fromHtml(text));
			}

			/*
			 * Get the current progress of the scanning service
			 */
			int progress = RentevanApplication.getInstance().getProgress();
			// -1 from getProgress means no progress is known, so the bar is left as it is.
			if (progress != -1) {

				pBar.setProgress(progress);
				percentage
						.setText(progress + "%");
			}

		}
		// Reloads every status after a scan has been started, because broadcasts that arrived
		// while stopped were not received.
		if (mDeviceScan) {
			initStatusThread();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Abort flags are checked only between steps, so a thread may still post afterwards;
	 * clearMessagesInHandler drops what is already queued on mHandler.
	 */
	public void onStop() {
		super.onStop();
		if (mResourceThread != null) {
			mResourceThread.setAbort();
		}
		if (mStatusThread != null) {
			mStatusThread.setAbort();
		}
		clearMessagesInHandler();
		getActivity().unregisterReceiver(mReceiver);
		getActivity().unregisterReceiver(mUpdateReceiver);
		getActivity().unregisterReceiver(mUiupdateReceiver);
		getActivity().unregisterReceiver(mProgressReciever);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * type is TYPE_REMOVE exactly when the status matches the malicious string; such rows open
	 * MalAppsAppGradesFragment in R.id.details, and all others open AppGradesFragment.
	 */
	public boolean onContextItemSelected(
			android.view.MenuItem aItem) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aItem
				.getMenuInfo();
		int position = info.position;
		ApplicationsStatus temp = mAppInfoAdapter.getItem(position);
		int type = mAppInfoAdapter.getItemViewType(position);
		switch (aItem.getItemId()) {
		case CONTEXT_MENU_SEE_PRIVACY_DETAILS:
			// TYPE_REMOVE rows are the malicious ones, which open their own details
			// fragment.
			switch(type){
			case AppInfoAdapter.TYPE_REMOVE:
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				MalAppsAppGradesFragment malapp = new MalAppsAppGradesFragment();
				fragmentTransaction.replace(R.id.details, malapp);
				fragmentTransaction.commit();
				break;
			default:
				FragmentManager fragmentManager1 = getFragmentManager();
				FragmentTransaction fragmentTransaction1 = fragmentManager1
						.beginTransaction();
				AppGradesFragment privacy = new  AppGradesFragment();
				fragmentTransaction1.replace(R.id.details, privacy);
				fragmentTransaction1.commit();
				break;
			}

			break;
		case CONTEXT_MENU_UN_INSTALL:
			if (temp != null) {
				Uri packageURI = Uri.parse("package:" + temp.getPackage());
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
						packageURI);
				startActivity(uninstallIntent);
			}
			break;
		case CONTEXT_MENU_RE_SCAN:
			if (temp != null) {
				// Re-scan is refused with the wait toast while the status equals the processing
				// string; the menu exists only for safe or malicious rows, so the status is
				// non-null here.
				if (temp.getStatus().equals(getString(R.string.s_processing))) {
					Toast.makeText(getActivity(), getString(R.string.s_wait_msg),
							Toast.LENGTH_SHORT).show();
				} else {

					Intent i = new Intent(getActivity(),
							ApplicationScanningService.class);
					i.putExtra("package",
							temp.getPackage());
					getActivity().startService(i);
				}
			}

			break;
		}
		return super.onContextItemSelected(aItem);
	}

	public void onItemClick(android.widget.AdapterView<?> arg0, View arg1,
			int position, long arg3) {
		ApplicationsStatus custom = mAppInfoAdapter.getItem(position);
		String status = custom.status;
		String title = custom.appName;
		String pkg = custom.pkgName;
		String advlink = custom.advlink;
		String malware = custom.malware;
		if (title == null) {
			title = pkg;
		}
		mCurrentPkgName = pkg;
		String message;
		// Mode 2 covers never scanned, processing and queued, -1 malicious and 1 safe; a status
		// matching none of these opens nothing. Example: status safe for Maps builds "Maps"
		// followed by the safe-message text.
		if (status == null) {
			int mode = 2;
			message = "\"" + title + "\" "
					+ getString(R.string.s_c_a_never_scan);
			startintent(pkg, title, message, mode, advlink);
		} else if (status.compareToIgnoreCase(getString(R.string.s_processing)) == 0) {
			int mode = 2;
			message = getString(R.string.s_c_a_under_processing) + " \"" + title + " \""
					+ getString(R.string.s_c_a_under_processing1);
			startintent(pkg, title, message, mode, advlink);
		} else if (status.compareToIgnoreCase(getString(R.string.s_queue)) == 0) {
			int mode = 2;
			message = "\"" + title + "\" " + getString(R.string.s_c_a_queued);
			startintent(pkg, title, message, mode, advlink);
		} else if (status.compareToIgnoreCase(getString(R.string.s_malicious)) == 0) {
			int mode = -1;
			message = "\"" + title + "\" "
					+ getString(R.string.s_c_a_malicious_msg1)+ " " + malware + " " + getString(R.string.s_c_a_malicious_msg2);
			startintent(pkg, title, message, mode, advlink);
		} else if (status.compareToIgnoreCase(getString(R.string.s_safe)) == 0) {
			int mode = 1;
			message = "\"" + title + "\" " + getString(R.string.s_c_a_safe_msg);
			startintent(pkg, title, message, mode, advlink);
		}
	}

	/**
	 * Tablets open ApplicationInfoActivity1, other devices ApplicationInfoActivity, with the same
	 * five extras.
	 */
	private void startintent(String pkg, String title, String msg, int mode,
			String advlink) {

		Intent intent;
		if (RentevanApplication.getInstance().isTablet()) {
			intent = new Intent(getActivity(),
					ApplicationInfoActivity1.class);
		} else {
			intent = new Intent(getActivity(), ApplicationInfoActivity.class);
		}
		intent.putExtra("package", pkg);
		intent.putExtra("title", title);
		intent.putExtra("message", msg);
		intent.putExtra("adv_link", advlink);
		intent.putExtra("mode", mode);
		startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Keeps packages without FLAG_SYSTEM and skips this app itself; GET_UNINSTALLED_PACKAGES also
	 * returns packages uninstalled with their data kept. A null result yields an empty list.
	 */
	List<ApplicationInfo> getInstalledApps() {
		List<ApplicationInfo> appList;
		List<ApplicationInfo> installedAppList = mPm.getInstalledApplications(
				PackageManager.GET_UNINSTALLED_PACKAGES);
		if (installedAppList == null) {
			appList = new ArrayList<ApplicationInfo>();
		} else {
			boolean flag;
			appList = new ArrayList<ApplicationInfo>();
			for (ApplicationInfo appInfo : installedAppList) {
				flag = false;
				if (!appInfo.packageName
						.equalsIgnoreCase(getActivity().getPackageName())) {
					// Updated system apps still carry FLAG_SYSTEM, so they are left out as well.
					if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						flag = true;
					}
					if (flag) {
						appList.add(appInfo);
					}
				}
			}
		}
		return appList;
	}

	/**
	 * Returns null when the package is not found; refreshIcon then keeps whatever icon the row
	 * had.
	 */
	private Drawable loadIcon(String pkgName) {
		Drawable icon = null;
		ApplicationInfo appInfo;
		try {
			appInfo = mPm.getApplicationInfo(pkgName, 0);
			icon = appInfo.loadIcon(mPm);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return icon;
	}

	/**
	 * Returns null when the package is not found; bulkUpdateLabels then skips that row.
	 */
	private CharSequence loadLabel(String pkgName) {
		CharSequence label = null;
		ApplicationInfo appInfo;
		try {
			appInfo = mPm.getApplicationInfo(pkgName, 0);
			label = appInfo.loadLabel(mPm);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return label;
	}

	/**
	 * Runs only in onCreateView, after the adapter is built, so the list always points at the
	 * current adapter.
	 */
	private void initListView() {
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
	 * Example: rows {a, b} and installed {b, c} put b in existingList, queue ADD_PKG_START for c
	 * and remove row a at once. Returns true when anything was added or removed.
	 */
	private boolean updateAppList(List<ApplicationInfo> newList) {
		if (newList == null) {
			return false;
		}

		boolean changed = false;
		Set<String> existingList = new HashSet<String>();
		int count = newList.size();
		ApplicationInfo info;
		String pkgName;
		// Walks backwards so that newList.remove(i) does not shift entries not yet visited.
		for (int i = count - 1; i >= 0; i--) {
			info = newList.get(i);
			pkgName = info.packageName;
			if (mAppInfoAdapter != null && mAppInfoAdapter.pkgmap != null) {
				String pkg = mAppInfoAdapter.pkgmap.get(pkgName);
				if (pkg != null) {
					existingList.add(pkgName);
				} else {
					updatePackageList(Intent.ACTION_PACKAGE_ADDED, pkgName);
					newList.remove(i);
					changed = true;
				}
			} else {
				updatePackageList(Intent.ACTION_PACKAGE_ADDED, pkgName);
				newList.remove(i);
				changed = true;
			}
		}

		// Deletions are collected first and removed after the loop, since removeFromList changes
		// pkgmap, whose key set is being iterated here.
		List<String> deletedList = null;
		if (mAppInfoAdapter != null && mAppInfoAdapter.pkgmap != null) {
			Set<String> staleList = mAppInfoAdapter.pkgmap.keySet();
			for (String pkg : staleList) {
				if (!existingList.contains(pkg)) {
					if (deletedList == null) {
						deletedList = new ArrayList<String>();
					}
					deletedList.add(pkg);
					changed = true;
				}
			}
		}

		if (deletedList != null) {
			mAppInfoAdapter.removeFromList(deletedList);
		}
		return changed;
	}

	/**
	 * Maps the four actions to ADD_PKG_START, REMOVE_PKG, UPDATE_STATUS and RESET_STATUS so that
	 * the list changes only in mHandler; other actions are ignored.
	 */
	private void updatePackageList(String actionStr, String pkgName) {
		if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(actionStr)) {
			/**
			 * Called when a new app is installed Not modifing the package list
			 * in background thread
			 */
			Bundle data = new Bundle();
			data.putString(ATTR_PKG_NAME, pkgName);
			sendMessageToHandler(ADD_PKG_START, data);
		} else if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(actionStr)) {
			/**
			 * Called when new app is removed Not modifing the package list in
			 * background thread
			 */
			Bundle data = new Bundle();
			data.putString(ATTR_PKG_NAME, pkgName);
			sendMessageToHandler(REMOVE_PKG, data);
		} else if ("rentevan_scanning_update_action"
				.equalsIgnoreCase(actionStr)) {
			Bundle data = new Bundle();
			data.putString(ATTR_PKG_NAME, pkgName);
			sendMessageToHandler(UPDATE_STATUS, data);
		} else if ("rentevan_scanning_default_removed"
				.equalsIgnoreCase(actionStr)) {
			Bundle data = new Bundle();
			data.putString(ATTR_PKG_NAME, pkgName);
			sendMessageToHandler(RESET_STATUS, data);
		}
	}

	/**
	 * Packs the command and payload into a bundle for UPDATE_UI; any other action is ignored.
	 */
	private void updateUi(String actionStr, int command, String msg) {
		if ("rentevan_ui_update_action".equalsIgnoreCase(actionStr)) {
			Bundle data = new Bundle();
			data.putInt(ATTR_COMMAND, command);
			data.putString(ATTR_MSG, msg);
			sendMessageToHandler(UPDATE_UI, data);
		}
	}

	private void registerAppReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		// On Android 13 and later, receivers for app-defined actions must state whether they are
		// exported; RECEIVER_NOT_EXPORTED limits them to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter);
		}
	}

	private void sendMessageToHandler(int msgId, int arg1) {
		Message msg = mHandler.obtainMessage(msgId);
		msg.arg1 = arg1;
		mHandler.sendMessage(msg);
	}

	/**
	 * Removes pending messages of every ID from mHandler, so nothing queued before onStop reaches
	 * the adapter.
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
		mHandler.removeMessages(UPDATE_UI);
		mHandler.removeMessages(RESET_STATUS);
		mHandler.removeMessages(UPDATE_PROGRESS_BAR);
		mHandler.removeMessages(TOAST);
		mHandler.removeMessages(COMPLETE_DEVICE_SCAN);
	}

	/**
	 * The bundle is read back in handleMessage under ATTR_PKG_NAME or ATTR_COMMAND.
	 */
	private void sendMessageToHandler(int msgId, Bundle data) {
		Message msg = mHandler.obtainMessage(msgId);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	/**
	 * Used for INIT_PKG_INFO, which needs no arguments.
	 */
	private void sendMessageToHandler(int msgId) {
		// Empty message, nothing in arguments
		mHandler.sendEmptyMessage(msgId);
	}

	/**
	 * Works on a copy of the rows and reads only their package names; every result goes to
	 * mHandler, so the adapter is never touched from this thread.
	 */
	class ResourceLoaderThread extends Thread {

		/**
		 * Number of labels sent per REFRESH_LABELS message.
		 */
		static final int MSG_PKG_SIZE = 8;
		List<ApplicationsStatus> mAppList;

		volatile boolean abort = false;

		public void setAbort() {
			abort = true;
		}

		void loadAllResources(List<ApplicationsStatus> appList) {
			mAppList = appList;
			start();
		}

		public void run() {
			Message msg;
			if (mAppList == null || mAppList.size() <= 0) {
				Log.w(TAG, "Empty or null application list");
				return;
			}
			int imax = mAppList.size();

			int size = mAppList.size();
			int numMsgs = size / MSG_PKG_SIZE;
			if (size > (numMsgs * MSG_PKG_SIZE)) {
				numMsgs++;
			}
			// Example for the label loop below: 20 rows give chunks 0-7, 8-15 and 16-19, each sent
			// as one map. Abort stops filling a chunk, but that partial map is still sent.
			int i, j;
			ApplicationsStatus appInfo;

			// First load all labels, one message per chunk of MSG_PKG_SIZE
			for (j = 0; j < size; j += MSG_PKG_SIZE) {
				Map<String, CharSequence> map = new HashMap<String, CharSequence>();
				i = j + MSG_PKG_SIZE;
				if (i > size) {
					i = size;
				}
				for (int k = j; k < i && !abort; k++) {
					appInfo = mAppList.get(k);
					map.put(appInfo.pkgName, loadLabel(appInfo.pkgName));
				}
				msg = mHandler.obtainMessage(REFRESH_LABELS);
				msg.obj = map;
				mHandler.sendMessage(msg);
			}

			// Then load icons
			Map<String, android.graphics.drawable.Drawable> map = new HashMap<String, android.graphics.drawable.Drawable>();
			// Icons go into one map sent once; abort returns without sending it, so REFRESH_DONE
			// is never sent and a later NEXT_LOAD_STEP loads again.
			for (i = imax - 1; i >= 0; i--) {
				if (abort) {
					return;
				}
				appInfo = mAppList.get(i);
				map.put(appInfo.pkgName, loadIcon(appInfo.pkgName));
			}
			msg = mHandler.obtainMessage(REFRESH_ICONS);
			msg.obj = map;
			mHandler.sendMessage(msg);

			// Messages arrive in send order: icons, done, status, then sort.
			Message doneMsg = mHandler.obtainMessage(REFRESH_DONE);
			mHandler.sendMessage(doneMsg);

			// Status records are read on this thread, then merged and sorted by mHandler.
			ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getActivity());
			Map<String, CApplicationsStatus> appinfomap = db.getStatusRecord();
			db.closeDb();
			Message infomsg = mHandler.obtainMessage(REFRESH_STATUS);
			infomsg.obj = appinfomap;
			mHandler.sendMessage(infomsg);
			Message sortMsg = mHandler.obtainMessage(SORT_LIST);
			mHandler.sendMessage(sortMsg);

		}
	}

	/**
	 * Reloads all status records off the main thread whenever a device scan is marked; it sends
	 * REFRESH_STATUS and SORT_LIST like the loader does.
	 */
	class StatusUpdateThread extends Thread {

		volatile boolean abort = false;

		public void setAbort() {
			abort = true;
		}

		public void run() {

			// Checked between steps, because setAbort cannot interrupt a database read already in
			// progress.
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
			Message sortMsg = mHandler.obtainMessage(SORT_LIST);
			mHandler.sendMessage(sortMsg);
		}
	}

	private void initResourceThread() {
		// In case an old thread is till running, tell it to abort
		if (mResourceThread != null && mResourceThread.isAlive()) {
			// The old thread stops at its next abort check, and the new one replaces the
			// reference.
			mResourceThread.setAbort();
		}
		mResourceThread = new ResourceLoaderThread();
		List<ApplicationsStatus> appList = mAppInfoAdapter.getBaseAppList();
		if (appList != null && appList.size() > 0) {
			// Copying keeps the thread from iterating mApplist while mHandler changes it; an empty
			// list leaves the new thread unstarted.
			mResourceThread.loadAllResources(new ArrayList<ApplicationsStatus>(appList));
		}
	}

	private void initStatusThread() {
		// In case an old thread is till running, tell it to abort
		if (mStatusThread != null && mStatusThread.isAlive()) {
			mStatusThread.setAbort();
		}
		// Creates a thread only while mDeviceScan is set.
		if (mDeviceScan) {
			mStatusThread = new StatusUpdateThread();
			mStatusThread.start();
		}
	}

	/**
	 * Progress bar and percentage label, assigned in onCreateView and updated by mProgresshandler
	 * and onResume.
	 */
	ProgressBar pBar;
	TextView percentage;
	/**
	 * Handler to change the Progress bar according to the current scanning
	 * Status
	 */
	Handler mProgresshandler = new Handler() {

		// Handles the progress, completion and toast messages sent by ProgressReceiver.
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case UPDATE_PROGRESS_BAR:
				if (bundle != null) {
					int inc = bundle.getInt(INC);
					Logs.is("Increment by " + inc);
					if (pBar != null)
						pBar.setProgress(inc);
					if (percentage != null)
						percentage
								.setText(inc + "%");
				}
				break;
			// Resets the bar to 0 and clears the percentage text once the device scan completes.
			case COMPLETE_DEVICE_SCAN:
				if (pBar != null)
					pBar.setProgress(0);
				if (percentage != null)
					percentage.setText("");
				break;
			case TOAST:
				String command = (String) msg.obj;
				RentevanApplication.displayToast(command);
				break;
			default:
				break;

			}
		}
	};

}
