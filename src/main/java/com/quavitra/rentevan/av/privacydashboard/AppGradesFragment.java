/*
 * Shows the user's installed non-system apps as a list, each row carrying a stored scan status,
 * date and rank, and lets the user start a scan, uninstall or open a detail screen. All list
 * changes run on the UI thread through mHandler: lifecycle callbacks, broadcast receivers and two
 * worker threads post message ids and the handler changes AppInfoAdapter. onStart posts
 * INIT_PKG_INFO, which diffs the list and then starts ResourceLoaderThread. That thread posts
 * label batches, then icons, then REFRESH_DONE, then the stored statuses and a sort. Later resumes
 * start StatusUpdateThread to reload statuses.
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
import android.content.pm.PackageManager.NameNotFoundException;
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
import android.widget.LinearLayout;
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
 * Rows are clicked through onItemClick; the onCancel callback of OnCancelListener has an empty
 * body.
 */
public class AppGradesFragment extends Fragment implements
		AdapterView.OnItemClickListener, DialogInterface.OnCancelListener {
	private static final String TAG = "AppList";

	/**
	 * Makes initListView attach the adapter once per created view; onCreateView sets it to true
	 * and initListView clears it again at once.
	 */
	private boolean mJustCreated = true;
	/**
	 * Set by REFRESH_DONE once labels and icons have been posted; while false, NEXT_LOAD_STEP
	 * restarts the resource thread and getView attaches no button click listener.
	 */
	private boolean mLoadLabelsFinished = false;

	private LayoutInflater mInflater;

	private PackageManager mPm;
	private ListView mListView;
	private AppInfoAdapter mAppInfoAdapter;

	/**
	 * Static, so it outlives the fragment; onCreateView reloads it from system resources and
	 * getView shows it for any row whose icon has not arrived.
	 */
	private static Drawable mDefaultAppIcon;

	private PackageIntentReceiver mReceiver;
	private UpdateReceiver mUpdateReceiver;
	private ResourceLoaderThread mResourceThread;
	private StatusUpdateThread mStatusThread;

	/**
	 * Message ids for mHandler, one to eleven with INIT_PKG_INFO as one; each id must stay
	 * distinct because handleMessage switches on it and clearMessagesInHandler removes them by id.
	 */
	private static final int HANDLER_MESSAGE_BASE = 0;
	private static final int REMOVE_PKG = HANDLER_MESSAGE_BASE + 2;
	private static final int ADD_PKG_START = HANDLER_MESSAGE_BASE + 3;
	private static final int REFRESH_LABELS = HANDLER_MESSAGE_BASE + 4;
	private static final int REFRESH_DONE = HANDLER_MESSAGE_BASE + 5;
	private static final int NEXT_LOAD_STEP = HANDLER_MESSAGE_BASE + 6;
	private static final int REFRESH_ICONS = HANDLER_MESSAGE_BASE + 7;
	private static final int SORT_LIST = HANDLER_MESSAGE_BASE + 8;
	private static final int REFRESH_STATUS = HANDLER_MESSAGE_BASE + 9;
	private static final int UPDATE_STATUS = HANDLER_MESSAGE_BASE + 10;
	private static final int UPDATE_DEVICE_RANK = HANDLER_MESSAGE_BASE + 11;

	private static final int INIT_PKG_INFO = HANDLER_MESSAGE_BASE + 1;

	/**
	 * Bundle key under which every package-bound message carries its package name.
	 */
	private static final String ATTR_PKG_NAME = "p";

	// View Holder for each list item
	static class AppViewHolder {
		/**
		 * Caches one row's child views in the row's tag so getView looks them up only when it
		 * inflates a new row.
		 */
		TextView appName;
		TextView app_status;
		TextView app_date;
		TextView app_lastScan;
		ImageView appIcon;
		PrivacyRankingProgressBar app_rank_bars;
		PrivacyRankingProgressBar app_rank_alphabest;
		Button app_scanButton;
	}

	/**
	 * One list row: package name, display label and icon filled in by the loader, plus status,
	 * date, malware, advice link and rank copied from the status database; rank starts at
	 * ApplicationStatusDB.DEFAULT_RANK until a record sets it.
	 */
	private static class ApplicationsStatus {
		private int rank = ApplicationStatusDB.DEFAULT_RANK;
		public String pkgName;
		public String appName;
		public Drawable appIcon;
		private String status;
		private String date;
		private String malware;
		private String advlink;
		private String summary;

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
		 * Merges an update field by field, copying only fields that are non-null and a rank that
		 * is not DEFAULT_RANK, so a partial record never blanks out values already shown; a null
		 * update changes nothing.
		 */
		public void refresh(ApplicationsStatus update) {
			if (update != null) {
				if (update.status != null) {
					this.status = update.status;
				}

				if (update.date != null) {
					this.date = update.date;
				}

				if (update.malware != null) {
					this.malware = update.malware;
				}

				if (update.advlink != null) {
					this.advlink = update.advlink;
				}

				if (update.summary != null) {
					this.summary = update.summary;
				}
				if (update.rank != ApplicationStatusDB.DEFAULT_RANK) {
					this.rank = update.rank;
				}
			}
		}

		public void refreshIcon(Drawable icon) {
			if (icon != null) {
				this.appIcon = icon;
			}
		}

		public void refreshLabel(String label) {
			if (label != null) {
				this.appName = label;
			}
		}

		/**
		 * Builds a row from a database record for pkg; summary is not copied and stays null, so a
		 * refresh from this row leaves the old summary in place.
		 */
		public static ApplicationsStatus convertTo(CApplicationsStatus status, String pkg) {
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
	 * Created on the UI thread, so every case below runs there and may touch the adapter directly;
	 * worker threads and receivers only post messages to it.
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
			case REMOVE_PKG:
				if (pkgName == null) {
					Log.w(TAG, "Ignoring message:REMOVE_PKG for null pkgName");
				} else {
					List<String> pkgList = new ArrayList<String>();
					pkgList.add(pkgName);
					mAppInfoAdapter.removeFromList(pkgList);
				}
				break;

			// Sets misStarted even when the package is then skipped, so the next onResume starts a
			// status reload.
			case ADD_PKG_START:
				misStarted = true;
				if (pkgName == null) {
					Log.w(TAG,
							"Ignoring message:ADD_PKG_START for null pkgName");
				} else if (mAppInfoAdapter != null) {
					// Packages the PackageManager no longer knows are dropped before any row is
					// built.
					try {
						ApplicationInfo info = mPm.getApplicationInfo(pkgName,
								0);
						if (info == null) {
							break;
						}
					} catch (NameNotFoundException e) {
						Log.w(TAG, "Couldnt find application info for:"
								+ pkgName);
						break;
					}

					// The lookup just above makes loadLabel find the package, so the toString call
					// has a label to convert; status fields stay null until a database refresh.
					ApplicationsStatus appInfo = new ApplicationsStatus(pkgName);
					appInfo.appName = loadLabel(pkgName).toString();
					appInfo.appIcon = loadIcon(pkgName);
					mAppInfoAdapter.mApplist.add(appInfo);

					mAppInfoAdapter.sort();

					// Keeps pkgmap in step with mApplist; updateAppList relies on pkgmap to tell
					// listed packages from new ones.
					mAppInfoAdapter.pkgmap.put(pkgName, pkgName);
				}
				break;

			case REFRESH_LABELS:
				Map<String, CharSequence> labelMap = (Map<String, CharSequence>) msg.obj;
				if (labelMap != null) {
					mAppInfoAdapter.bulkUpdateLabels(labelMap);
				}
				break;

			case REFRESH_ICONS:
				Map<String, Drawable> iconMap = (Map<String, Drawable>) msg.obj;
				if (iconMap != null) {
					mAppInfoAdapter.bulkUpdateIcons(iconMap);
				}
				break;

			// Setting the flag first makes the NEXT_LOAD_STEP posted here a no-op instead of
			// starting another loader thread.
			case REFRESH_DONE:
				mLoadLabelsFinished = true;
				mHandler.sendEmptyMessage(NEXT_LOAD_STEP);
				break;

			// Only starts the loader while labels have not finished, so after the first full load
			// a later onStart only re-diffs the package list.
			case NEXT_LOAD_STEP:
				if (!mLoadLabelsFinished) {
					initResourceThread();
				}
				break;

			case SORT_LIST:
				if (mAppInfoAdapter != null) {
					mAppInfoAdapter.sort();
				}
				break;

			// Applies all stored records to matching rows and sorts even when the map is null.
			case REFRESH_STATUS:
				Map<String, CApplicationsStatus> statusmap = (Map<String, CApplicationsStatus>) msg.obj;
				if (statusmap != null) {
					mAppInfoAdapter.bulkUpdateStatus(statusmap);
				}
				mAppInfoAdapter.sort();
				break;

			// Reads one package's record from the database on the UI thread and closes the db
			// before applying it; with no record the row is left as is.
			case UPDATE_STATUS:
				if (pkgName == null) {
					Log.w(TAG, "Ignoring message:REMOVE_PKG for null pkgName");
				} else {
					ApplicationStatusDB db = ApplicationStatusDB
							.getAppdb(getActivity());
					CApplicationsStatus status = db
							.getStatusRecord(pkgName);
					db.closeDb();
					if (status != null) {
						ApplicationsStatus app = ApplicationsStatus.convertTo(
								status, pkgName);
						mAppInfoAdapter.bulkUpdateStatus(app);
					}
				}
				break;

			// initListView in onCreateView has already cleared mJustCreated, so every onStart,
			// the first one too, re-diffs the list against the installed packages.
			case INIT_PKG_INFO:
				if (!mJustCreated) {
					List<ApplicationInfo> newList = getInstalledApps();
					updateAppList(newList);
				}
				// Posted on every INIT_PKG_INFO so a stop that aborted the loader before
				// REFRESH_DONE gets a new loader on the next start.
				mHandler.sendEmptyMessage(NEXT_LOAD_STEP);
				break;

			case UPDATE_DEVICE_RANK:
				showdevicerank();
				break;
			}
		}
	};

	/**
	 * Builds the adapter from the installed app list at once, so rows first show package names and
	 * the default icon until the loader's label and icon messages arrive.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container there is no UI, and none of the fields below are set.
		if (container == null) {
			return null;
		}
		View root = inflater
				.inflate(R.layout.privacymeter, container, false);

		mPm = getActivity().getPackageManager();
		mInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mDefaultAppIcon = Resources.getSystem().getDrawable(
				android.R.drawable.sym_def_app_icon);

		// Load all Applications Info first
		List<ApplicationInfo> appList = getInstalledApps();
		// mPm must be set before this line, because getInstalledApps queries it.
		mAppInfoAdapter = new AppInfoAdapter(appList);

		// Assign List View layout for showing data
		ListView lv = (ListView) root
				.findViewById(android.R.id.list);

		mReceiver = new PackageIntentReceiver();
		mUpdateReceiver = new UpdateReceiver();
		mPrivacyPercentileReceiver = new PrivacyPercentileReceiver();
		lv.setOnItemClickListener(this);
		lv.setSaveEnabled(true);
		lv.setItemsCanFocus(false);
		final ColorDrawable divider = new ColorDrawable(Color.WHITE);
		lv.setDivider(divider);
		lv.setDividerHeight(1);
		lv.setFocusable(false);
		mListView = lv;

		// A view created again, as after the back stack, needs the adapter again.
		mJustCreated = true;
		initListView();
		return root;
	}

	/**
	 * Receivers are registered here and unregistered in onStop, so broadcasts only change the list
	 * while the fragment is started.
	 */
	@Override
	public void onStart() {
		super.onStart();
		mReceiver.registerReceiver();
		mUpdateReceiver.registerReceiver();
		mPrivacyPercentileReceiver.registerReceiver();
		sendMessageToHandler(INIT_PKG_INFO);
	}

	/**
	 * Set by ADD_PKG_START and by the loader thread when it finishes; until then onResume skips
	 * the status reload because the loader already reads the statuses.
	 */
	private boolean misStarted = false;

	/**
	 * The device percentile is redrawn on every resume, whether or not the status thread runs.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (misStarted) {
			initStatusThread();
		}
		showdevicerank();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Aborting the threads and clearing queued messages before unregistering stops pending list
	 * work from a stopped fragment; a thread already past its abort checks can still post
	 * afterwards.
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

		getActivity().unregisterReceiver(mReceiver);
		getActivity().unregisterReceiver(mUpdateReceiver);
		getActivity().unregisterReceiver(mPrivacyPercentileReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onCancel(DialogInterface dialog) {

	}

	/**
	 * Holds the rows in mApplist, sorted by label, and a package-name set in pkgmap; every add or
	 * remove must update both, since updateAppList diffs against pkgmap.
	 */
	class AppInfoAdapter extends BaseAdapter {
		public List<ApplicationsStatus> mApplist;
		/**
		 * Maps each package name to itself, used only for membership checks.
		 */
		public Map<String, String> pkgmap;

		/**
		 * Row view types chosen from the status text and whether a date exists; TYPE_MAX_COUNT is
		 * the number of types and must stay one above the largest.
		 */
		private final static int TYPE_SCANED = 0;
		private final static int TYPE_REMOVE = 1;
		private final static int TYPE_NEVER_SCAN = 2;
		private final static int TYPE_IN_PROCESSING = 3;
		private final static int TYPE_IN_PROCESSING_LASTSCANNED = 4;
		private final static int TYPE_IN_QUEUE = 5;
		private final static int TYPE_IN_QUEUE_LASTSCANNED = 6;
		private final static int TYPE_MAX_COUNT = 7;

		/**
		 * Every row starts with only a package name; labels, icons and statuses come later through
		 * the bulk update methods.
		 */
		public AppInfoAdapter(List<ApplicationInfo> list) {
			mApplist = new ArrayList<ApplicationsStatus>();
			pkgmap = new HashMap<String, String>();

			for (ApplicationInfo info : list) {
				ApplicationsStatus appinfo = new ApplicationsStatus(
						info.packageName);
				mApplist.add(appinfo);
				pkgmap.put(info.packageName, info.packageName);
			}

		}

		/**
		 * Rows whose package is missing from the map keep their label; the list is redrawn only
		 * when at least one row matched.
		 */
		public void bulkUpdateLabels(Map<String, CharSequence> list) {
			if (list != null) {
				boolean changed = false;
				for (ApplicationsStatus appinfo : mApplist) {
					if (appinfo != null) {
						CharSequence label = list.get(appinfo.pkgName);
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
		 * Converts each matching record with convertTo and merges it through refresh, so a record
		 * with null fields keeps the row's old values for them.
		 */
		public void bulkUpdateStatus(Map<String, CApplicationsStatus> list) {
			if (list != null) {
				boolean changed = false;
				for (ApplicationsStatus appinfo : mApplist) {
					if (appinfo != null) {
						CApplicationsStatus status = list
								.get(appinfo.pkgName);
						if (status != null) {
							ApplicationsStatus app = ApplicationsStatus
									.convertTo(status, appinfo.pkgName);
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
		 * Matches the package name without regard to case and stops at the first match.
		 */
		public void bulkUpdateStatus(ApplicationsStatus app) {
			if (app != null) {
				boolean changed = false;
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
		}

		/**
		 * A missing or null icon leaves the row's icon unchanged, because refreshIcon ignores
		 * null.
		 */
		public void bulkUpdateIcons(Map<String, Drawable> list) {
			if (list != null) {
				boolean changed = false;
				for (ApplicationsStatus appinfo : mApplist) {
					if (appinfo != null) {
						Drawable icon = list.get(appinfo.pkgName);
						appinfo.refreshIcon(icon);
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
		 * Sorting reorders mApplist in place, so positions bound in earlier getView calls now name
		 * other rows; notifyDataSetChanged makes the list rebind them.
		 */
		public void sort() {
			if (mApplist != null) {
				sortList(mApplist);
				notifyDataSetChanged();
			}
		}

		/**
		 * Orders rows by label without regard to case, using the package name for rows whose label
		 * has not loaded; for example "alpha" sorts before "Beta" and a row still labelled "com.x"
		 * sorts among the c's.
		 */
		public void sortList(List<ApplicationsStatus> list) {
			Collections.sort(list, new Comparator<ApplicationsStatus>() {
				public int compare(ApplicationsStatus object1,
						ApplicationsStatus object2) {
					if (object1 == null || object2 == null) {
						return -1;
					}

					String s1;
					String s2;

					if (object1.appName == null)
						s1 = object1.pkgName;
					else
						s1 = object1.appName.toString();
					if (object2.appName == null)
						s2 = object2.pkgName;
					else
						s2 = object2.appName.toString();
					if (!(s1 == null || s2 == null)) {
						return s1.compareToIgnoreCase(s2);
					} else {
						return -1;
					}
				}
			});
		}

		@Override
		public int getCount() {
			return mApplist.size();
		}

		/**
		 * With one type per status case, the ListView only hands getView a recycled row of the
		 * same type, so the per-type visibility settings below stay in force for it.
		 */
		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		/**
		 * Returns TYPE_NEVER_SCAN for a row with no status or a status matching none of the
		 * resource strings.
		 */
		@Override
		public int getItemViewType(int position) {
			int type = TYPE_NEVER_SCAN;

			if (mApplist != null) {
				ApplicationsStatus appInfo = mApplist.get(position);
				if (appInfo == null || appInfo.getStatus() == null) {
					return type;
				}

				// Statuses are matched against the localized resource strings without regard to
				// case, so stored statuses must be that same text to be recognised. For example a
				// status equal to s_queue with a non-null date gives TYPE_IN_QUEUE_LASTSCANNED and
				// with a null date TYPE_IN_QUEUE.
				if (appInfo
						.getStatus()
						.compareToIgnoreCase(
								AppGradesFragment.this
										.getString(R.string.s_safe)) == 0)
					type = TYPE_SCANED;
				else if (appInfo
						.getStatus()
						.compareToIgnoreCase(
								AppGradesFragment.this
										.getString(R.string.s_malicious)) == 0)
					type = TYPE_REMOVE;
				else if (appInfo
						.getStatus()
						.compareToIgnoreCase(
								AppGradesFragment.this
										.getString(R.string.s_processing)) == 0
						&& appInfo.getDate() == null)
					type = TYPE_IN_PROCESSING;
				else if (appInfo
						.getStatus()
						.compareToIgnoreCase(
								AppGradesFragment.this
										.getString(R.string.s_processing)) == 0
						&& appInfo.getDate() != null)
					type = TYPE_IN_PROCESSING_LASTSCANNED;
				else if (appInfo.getStatus().compareToIgnoreCase(
						AppGradesFragment.this.getString(R.string.s_queue)) == 0
						&& appInfo.getDate() == null)
					type = TYPE_IN_QUEUE;
				else if (appInfo.getStatus().compareToIgnoreCase(
						AppGradesFragment.this.getString(R.string.s_queue)) == 0
						&& appInfo.getDate() != null)
					type = TYPE_IN_QUEUE_LASTSCANNED;
				else
					type = TYPE_NEVER_SCAN;
			}

			return type;
		}

		/**
		 * Returns null only when the list is empty; a position past the end of a non-empty list
		 * throws.
		 */
		@Override
		public ApplicationsStatus getItem(int position) {
			return (mApplist != null && mApplist.size() != 0) ? mApplist
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Captures the row type and position at bind time; the click acts on whatever row sits at
		 * that position in mApplist when it happens.
		 */
		private class ClickListener implements View.OnClickListener {

			public int type;
			public int position;

			public void settype(int type) {
				this.type = type;
			}

			public void setposition(int pos) {
				position = pos;
			}

			@Override
			public void onClick(View v) {

				// Rows still processing or queued only show a wait message, so no second scan is
				// started for them.
				if (type == TYPE_IN_PROCESSING || type == TYPE_IN_PROCESSING_LASTSCANNED
						|| type == TYPE_IN_QUEUE
						|| type == TYPE_IN_QUEUE_LASTSCANNED) {
					Toast.makeText(getActivity(),
							getString(R.string.s_wait_msg),
							Toast.LENGTH_SHORT).show();
				} else if (type == TYPE_REMOVE) {
					if (mApplist != null && mApplist.size() != 0) {
						ApplicationsStatus appInfo = mApplist.get(position);
						if (appInfo != null) {
							// Asks the system to uninstall the row's package; the row itself is
							// removed later by the PACKAGE_REMOVED broadcast.
							Uri packageURI = Uri.parse("package:"
									+ appInfo.pkgName);
							Intent uninstallIntent = new Intent(
									Intent.ACTION_DELETE, packageURI);
							startActivity(uninstallIntent);
						}
					}
				}

				else {
					// Never-scanned and scanned rows start ApplicationScanningService for the
					// package; the status shown changes when its update broadcast arrives.
					ApplicationsStatus appInfo = mApplist.get(position);

					if (appInfo != null) {
						Intent i = new Intent(getActivity(),
								ApplicationScanningService.class);
						i.putExtra("package", appInfo.pkgName);
						getActivity().startService(i);
					}
				}
			}

		}

		/**
		 * Rows are inflated without a parent, and text colours start white; the type switch then
		 * sets visibility, colours and button text for the row's status.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			if (position >= mApplist.size())
				return null;

			int type = getItemViewType(position);
			AppViewHolder holder = null;

			ApplicationsStatus appinfo = mApplist.get(position);
			if (appinfo == null) {
				return null;
			}

			// Only a freshly inflated row gets its holder; a recycled row carries its holder in
			// its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.privacydashboard_privacymeter_listitem, null);
				holder = new AppViewHolder();
				holder.appName = (TextView) convertView
						.findViewById(R.id.privacydashboard_app_title);
				holder.appIcon = (ImageView) convertView
						.findViewById(R.id.privacydashboard_app_icon);
				holder.app_rank_alphabest = (PrivacyRankingProgressBar) convertView
						.findViewById(R.id.privacydashboard_app_rank_alphabet);
				holder.app_rank_bars = (PrivacyRankingProgressBar) convertView
						.findViewById(R.id.privacydashboard_app_rank_bar);
				holder.app_status = (TextView) convertView
						.findViewById(R.id.privacydashboard_app_status);
				holder.app_date = (TextView) convertView
						.findViewById(R.id.privacydashboard_app_date);
				holder.app_lastScan = (TextView) convertView
						.findViewById(R.id.privacydashboard_app_lastscan);
				holder.app_scanButton = (Button) convertView
						.findViewById(R.id.privacydashboard_scan_now);
				holder.app_date.setTextColor(Color.WHITE);
				holder.appName.setTextColor(Color.WHITE);
				holder.app_status.setTextColor(Color.WHITE);
				holder.app_lastScan.setTextColor(Color.WHITE);
				convertView.setTag(holder);
			} else {
				holder = (AppViewHolder) convertView.getTag();
			}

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
				holder.app_rank_alphabest.setVisibility(View.INVISIBLE);
				holder.app_rank_bars.setVisibility(View.INVISIBLE);
				break;

			case TYPE_IN_PROCESSING:
				holder.app_rank_alphabest.setVisibility(View.INVISIBLE);
				holder.app_rank_bars.setVisibility(View.INVISIBLE);
				holder.app_status.setTextColor(Color.GREEN);
				holder.app_lastScan.setVisibility(View.INVISIBLE);
				holder.app_date.setVisibility(View.INVISIBLE);
				holder.app_scanButton.setText(" "
						+ getString(R.string.s_re_scan) + "  ");
				break;

			case TYPE_IN_PROCESSING_LASTSCANNED:
				holder.app_rank_alphabest.setVisibility(View.INVISIBLE);
				holder.app_rank_bars.setVisibility(View.INVISIBLE);
				holder.app_status.setTextColor(Color.GREEN);
				holder.app_lastScan.setVisibility(View.VISIBLE);
				holder.app_date.setVisibility(View.VISIBLE);
				holder.app_scanButton.setText(" "
						+ getString(R.string.s_re_scan) + "  ");
				break;

			case TYPE_IN_QUEUE:
				holder.app_rank_alphabest.setVisibility(View.INVISIBLE);
				holder.app_rank_bars.setVisibility(View.INVISIBLE);
				holder.app_status.setTextColor(Color.GREEN);
				holder.app_lastScan.setVisibility(View.INVISIBLE);
				holder.app_date.setVisibility(View.INVISIBLE);
				holder.app_scanButton.setText(" "
						+ getString(R.string.s_re_scan) + "  ");
				break;

			case TYPE_IN_QUEUE_LASTSCANNED:
				holder.app_rank_alphabest.setVisibility(View.INVISIBLE);
				holder.app_rank_bars.setVisibility(View.INVISIBLE);
				holder.app_status.setTextColor(Color.GREEN);
				holder.app_lastScan.setVisibility(View.VISIBLE);
				holder.app_date.setVisibility(View.VISIBLE);
				holder.app_scanButton.setText(" "
						+ getString(R.string.s_re_scan) + "  ");
				break;

			default:
				break;
			}

			// Until REFRESH_DONE the scan button gets no listener from this call, so a fresh row's
			// button does nothing on click.
			if (mLoadLabelsFinished) {
				ClickListener l = new ClickListener();
				l.settype(type);
				l.setposition(position);
				holder.app_scanButton.setOnClickListener(l);
			}

			// Falls back to the package name and default icon while labels and icons are loading.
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
			holder.app_rank_bars.setRankingbars(appinfo.rank);
			holder.app_rank_alphabest.setRanking(appinfo.rank);

			return convertView;
		}

		/**
		 * Removes at most the first row whose package matches without regard to case, then drops
		 * the exact name from pkgmap.
		 */
		private void removePkgBase(String pkgName) {
			int imax = mApplist.size();
			for (int i = 0; i < imax; i++) {
				ApplicationsStatus app = mApplist.get(i);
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
		 * Each name is removed if present; names not in the list are ignored, and the list is
		 * redrawn whenever the input is non-empty.
		 */
		public void removeFromList(List<String> pkgNames) {
			if (pkgNames != null && pkgNames.size() > 0) {
				boolean found = false;
				for (String pkg : pkgNames) {
					removePkgBase(pkg);
					found = true;
				}

				if (found) {
					notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * Reads the device's privacy percentile and fills three text views found in the hosting
	 * activity's layout, not this fragment's root; it returns early when any of them is absent.
	 */
	private void showdevicerank() {
		long value = AppUtil
				.getprivacypercentile(AppGradesFragment.this.getActivity());

		// A value of -2 leaves the rank layout untouched.
		if (value != -2) {
			LinearLayout layout = (LinearLayout) AppGradesFragment.this
					.getActivity().findViewById(R.id.ranklayout1);
			if (layout == null)
				return;

			layout.setVisibility(View.VISIBLE);
			TextView t1 = (TextView) AppGradesFragment.this.getActivity()
					.findViewById(R.id.privacyrank1);
			TextView t2 = (TextView) AppGradesFragment.this.getActivity()
					.findViewById(R.id.privacyrank2);
			TextView t3 = (TextView) AppGradesFragment.this.getActivity()
					.findViewById(R.id.privacyrank3);
			if (t1 == null || t2 == null || t3 == null)
				return;

			t1.setText(getString(R.string.privacy_percentile_msg1));
			t2.setText(Long.valueOf(value).toString() + "% ");
			// Fifty or more shows in green, lower in red; for example 72 shows as "72% " in green
			// and 49 in red.
			if (value >= 50) {
				t2.setTextColor(getResources().getColor(R.color.green));
			} else {
				t2.setTextColor(Color.RED);
			}
			t3.setText(getString(R.string.privacy_percentile_msg2));

		}
	}

	/**
	 * Opens the detail screen without a rank, picking the tablet or phone activity from
	 * RentevanApplication; used for rows never scanned, processing or queued.
	 */
	private void startintent(String pkg, String title, String msg, int mode,
			String advlink) {

		Intent intent;

		if (RentevanApplication.getInstance().isTablet()) {
			intent = new Intent(getActivity(), ApplicationInfoActivity1.class);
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

	/**
	 * Same extras plus "rank", sent to the RentevanPrivacyInfo screens; used for malicious and
	 * scanned rows.
	 */
	private void startintent(String pkg, String title, String msg, int mode,
			String advlink, int rank) {

		Intent intent;

		if (RentevanApplication.getInstance().isTablet()) {
			intent = new Intent(getActivity(), RentevanPrivacyInfo1.class);
		} else {
			intent = new Intent(getActivity(), RentevanPrivacyInfo.class);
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
	 * Opens the status database, reads the stored status for the package and closes the db before
	 * returning; this runs on the calling thread.
	 */
	public String getStatus(String mPackage) {
		ApplicationStatusDB db = ApplicationStatusDB
				.getAppdb(AppGradesFragment.this.getActivity());
		String status = db.getStatusRecord("status", mPackage);
		db.closeDb();

		return status;

	}

	/**
	 * Picks the detail screen and message from the row's status, using the stored status when the
	 * existing rule below applies; the status strings come from resources and the "mode" values
	 * are passed on unchanged.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ApplicationsStatus custom = mAppInfoAdapter.getItem(position);

		// The adapter status is replaced by the stored status when both are non-null and differ;
		// the stored one then picks the screen below.
		String status = custom.status;
		String title = custom.appName;
		String pkg = custom.pkgName;
		String advlink = custom.advlink;
		String malware = custom.malware;
		int rank = custom.rank;

		if (title == null)
			title = pkg;

		String storedStatus = getStatus(pkg);

		if (status != null && storedStatus != null) {
			if (!storedStatus.equalsIgnoreCase(status)) {
				custom.status = storedStatus;
				status = storedStatus;
				mAppInfoAdapter.notifyDataSetChanged();
			}
		}

		// A null status means the package was never scanned; only this branch runs when both
		// adapter and stored status are null.
		if (status == null) {
			int mode = 2;
			String message = "\"" + title + "\" "
					+ getString(R.string.s_c_a_never_scan);
			startintent(pkg, title, message, mode, advlink);
		} else if (status.compareToIgnoreCase(getString(R.string.s_processing)) == 0) {
			int mode = 2;
			String message = getString(R.string.s_c_a_under_processing) + " \""
					+ title + " \"" + getString(R.string.s_c_a_under_processing1);
			startintent(pkg, title, message, mode, advlink);

		} else if (status.compareToIgnoreCase(getString(R.string.s_queue)) == 0) {
			int mode = 2;
			String message = "\"" + title + "\" "
					+ getString(R.string.s_c_a_queued);
			startintent(pkg, title, message, mode, advlink);
		} else if (status.compareToIgnoreCase(getString(R.string.s_malicious)) == 0) {
			int mode = -1;
			String message = "\"" + title + "\" "
					+ getString(R.string.s_c_a_malicious_msg1) + " " + malware
					+ " " + getString(R.string.s_c_a_malicious_msg2);
			startintent(pkg, title, message, mode, advlink, rank);
		} else if (status.compareToIgnoreCase(getString(R.string.s_safe)) == 0) {
			// For a scanned row, the bucket getApptype returns for the rank chooses the message
			// and mode; a rank in none of the four compared buckets opens nothing.
			if (PrivacyRankingProgressBar.getApptype(rank) == PrivacyRankingProgressBar.A) {
				int mode = 1;
				String message = getString(R.string.s_rank_a_msg);

				startintent(pkg, title, message, mode, advlink, rank);
			} else if (PrivacyRankingProgressBar.getApptype(rank) == PrivacyRankingProgressBar.B) {
				int mode = 1;
				String message = getString(R.string.s_rank_b_msg);

				startintent(pkg, title, message, mode, advlink, rank);
			} else if (PrivacyRankingProgressBar.getApptype(rank) == PrivacyRankingProgressBar.C) {
				int mode = 1;
				String message = getString(R.string.s_rank_c_msg);

				startintent(pkg, title, message, mode, advlink, rank);
			} else if (PrivacyRankingProgressBar.getApptype(rank) == PrivacyRankingProgressBar.D) {
				int mode = -2;
				String message = getString(R.string.s_rank_d_msg);

				startintent(pkg, title, message, mode, advlink, rank);
			}
		}
	}

	/**
	 * Between the list adapter and HashMap, it will make sure that the package
	 * doesn't exist before adding it.
	 */
	private boolean updateAppList(List<ApplicationInfo> newList) {
		// For example, with pkgmap {a, b} and installed [a, c], a is kept, c is posted as
		// ADD_PKG_START and dropped from newList, and b is removed; the method returns true. Added
		// packages arrive asynchronously, so they are not yet in pkgmap when stale keys are
		// checked.
		if (newList != null) {
			Set<String> existingList = new HashSet<String>();
			boolean somethingChanged = false;
			List<String> deletedList = null;
			int N = newList.size();

			// Walking from the end lets newList.remove(i) run without shifting the indices still
			// to be visited.
			for (int i = N - 1; i >= 0; i--) {
				ApplicationInfo info = newList.get(i);
				String pkgName = info.packageName;

				if (mAppInfoAdapter != null && mAppInfoAdapter.pkgmap != null) {
					String pkg = mAppInfoAdapter.pkgmap.get(pkgName);
					if (pkg != null) {
						// present in the list
						existingList.add(pkgName);
						continue;
					} else {
						updatePackageList(Intent.ACTION_PACKAGE_ADDED, pkgName);
						newList.remove(i);
						somethingChanged = true; // have to re-paint the screen
					}
				} else {
					updatePackageList(Intent.ACTION_PACKAGE_ADDED, pkgName);
					newList.remove(i);
					somethingChanged = true; // have to re-paint the screen
				}
			}

			// Every listed package not seen among the installed apps is stale; removal runs after
			// the key-set loop ends, because removeFromList changes pkgmap.
			if (mAppInfoAdapter != null && mAppInfoAdapter.pkgmap != null) {
				Set<String> staleList = mAppInfoAdapter.pkgmap.keySet();
				for (String pkgName : staleList) {
					if (!existingList.contains(pkgName)) {
						// mark them for removal
						if (deletedList == null) {
							deletedList = new ArrayList<String>();
						}
						deletedList.add(pkgName);
						somethingChanged = true;
					}
				}
			}

			if (deletedList != null) {
				mAppInfoAdapter.removeFromList(deletedList);
			}

			return somethingChanged;
		}

		return false;
	}

	/**
	 * Attaches the adapter only while mJustCreated is true, so repeated calls do not reset the
	 * list.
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
	 * Broadcast listeners for various package changes.
	 */
	private class PackageIntentReceiver extends BroadcastReceiver {

		/**
		 * Package actions carry a "package:" data URI, so their filter needs that scheme; the
		 * external-app actions carry a package list extra instead, so they need a filter without a
		 * data scheme.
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
			// Any other action, such as PACKAGE_CHANGED, matches neither branch and is ignored.
			String actionStr = intent.getAction();
			if (Intent.ACTION_PACKAGE_ADDED.equals(actionStr)
					|| Intent.ACTION_PACKAGE_REMOVED.equals(actionStr)) {

				Uri data = intent.getData();
				String pkgName = data.getEncodedSchemeSpecificPart();
				updatePackageList(actionStr, pkgName);

			}

			else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE
					.equals(actionStr)
					|| Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE
							.equals(actionStr)) {
				// Each package is posted as a remove and then an add; the handler runs them in
				// order, so the row is rebuilt only if the PackageManager still finds the package.
				String[] pkgList = intent
						.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);

				if (pkgList != null && pkgList.length != 0) {
					for (String pkgName : pkgList) {

						updatePackageList(Intent.ACTION_PACKAGE_REMOVED,
								pkgName);
						updatePackageList(Intent.ACTION_PACKAGE_ADDED, pkgName);
					}
				}
			}
		}
	}

	/**
	 * Broadcast listener for scan status updates.
	 */
	private class UpdateReceiver extends BroadcastReceiver {

		/**
		 * Listens for the scan service's per-package update action; the package name comes from an
		 * extra.
		 */
		void registerReceiver() {
			IntentFilter filter = new IntentFilter(
					"rentevan_scanning_update_action");
			getActivity().registerReceiver(this, filter);

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionStr = intent.getAction();
			if ("rentevan_scanning_update_action"
					.equals(actionStr)) {

				// A null package name is still posted and is then logged and ignored by
				// UPDATE_STATUS.
				String pkgName = intent
						.getStringExtra("rentevan_scanning_update_package");
				updatePackageList(
						"rentevan_scanning_update_action",
						pkgName);
			}
		}
	}

	/**
	 * Broadcast listeners for updating privacy ranking percentile.
	 */
	private class PrivacyPercentileReceiver extends BroadcastReceiver {

		/**
		 * Only triggers a redraw of the percentile text; the value itself is read again in
		 * showdevicerank.
		 */
		void registerReceiver() {
			IntentFilter filter = new IntentFilter(
					"rentevan_update_privacy_percentile");
			getActivity().registerReceiver(this, filter);

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionStr = intent.getAction();
			if ("rentevan_update_privacy_percentile".equals(actionStr)) {
				// Posted rather than drawn here, so the redraw goes through the handler queue and
				// clearMessagesInHandler can drop it.
				mHandler.sendEmptyMessage(UPDATE_DEVICE_RANK);
			}
		}
	}

	private PrivacyPercentileReceiver mPrivacyPercentileReceiver;

	/**
	 * Turns an action into a handler message with the package in the bundle; the action names are
	 * compared without regard to case, and any other action is dropped.
	 */
	private void updatePackageList(String actionStr, String pkgName) {
		if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(actionStr)) {
			Bundle data = new Bundle();
			data.putString(ATTR_PKG_NAME, pkgName);
			sendMessageToHandler(ADD_PKG_START, data);
		} else if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(actionStr)) {
			Bundle data = new Bundle();
			data.putString(ATTR_PKG_NAME, pkgName);
			sendMessageToHandler(REMOVE_PKG, data);
		} else if ("rentevan_scanning_update_action"
				.equalsIgnoreCase(actionStr)) {
			Bundle data = new Bundle();
			data.putString(ATTR_PKG_NAME, pkgName);
			sendMessageToHandler(UPDATE_STATUS, data);
		}
	}

	private void sendMessageToHandler(int msgId, int arg1) {
		Message msg = mHandler.obtainMessage(msgId);
		msg.arg1 = arg1;
		mHandler.sendMessage(msg);
	}

	/**
	 * Drops each message id the handler switches on, so no queued diff, load step or status update
	 * runs after onStop.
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
		mHandler.removeMessages(UPDATE_DEVICE_RANK);

	}

	/**
	 * The bundle becomes the message data that handleMessage reads the package name from.
	 */
	private void sendMessageToHandler(int msgId, Bundle data) {
		Message msg = mHandler.obtainMessage(msgId);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	private void sendMessageToHandler(int msgId) {
		mHandler.sendEmptyMessage(msgId);
	}

	/**
	 * Lists installed packages, including those flagged as uninstalled, keeping only ones not
	 * marked FLAG_SYSTEM and not this app's own package; a null result from the PackageManager
	 * gives an empty list.
	 */
	List<ApplicationInfo> getInstalledApps() {

		List<ApplicationInfo> installedAppList = mPm
				.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		List<ApplicationInfo> appList;

		if (installedAppList == null) {
			appList = new ArrayList<ApplicationInfo>();
		} else {
			appList = new ArrayList<ApplicationInfo>();
			for (ApplicationInfo appInfo : installedAppList) {
				boolean flag = false;

				if (!appInfo.packageName
						.equalsIgnoreCase(getActivity().getPackageName())) {
					// The flag test keeps an app only when the FLAG_SYSTEM bit is clear.
					flag = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;

					if (flag) {
						appList.add(appInfo);
					}
				}
			}
		}
		return appList;
	}

	/**
	 * Returns null when the package is gone; callers treat null as "keep the current icon".
	 */
	private Drawable loadIcon(String pkgName) {
		Drawable icon = null;
		try {
			ApplicationInfo info = mPm.getApplicationInfo(pkgName, 0);
			icon = info.loadIcon(mPm);
		} catch (NameNotFoundException e) {
		}

		return icon;
	}

	private CharSequence loadLabel(String pkgName) {
		CharSequence label = null;
		try {
			ApplicationInfo info = mPm.getApplicationInfo(pkgName, 0);
			label = info.loadLabel(mPm);
		} catch (NameNotFoundException e) {
		}

		return label;
	}

	/**
	 * Runs off the UI thread over a snapshot of the rows, reading only package names and posting
	 * results to mHandler; the adapter is changed by the handler, not here.
	 */
	class ResourceLoaderThread extends Thread {
		volatile boolean abort = false;
		List<ApplicationsStatus> mAppList;
		/**
		 * Number of labels sent per REFRESH_LABELS message, so the list shows names in steps
		 * instead of all at the end.
		 */
		static final int MSG_PKG_SIZE = 8;

		public void setAbort() {
			abort = true;
		}

		/**
		 * Each instance can be started only once; initResourceThread makes a new one for each
		 * load.
		 */
		void loadAllResources(List<ApplicationsStatus> appList) {

			mAppList = appList;
			start();
		}

		public void run() {
			int i, j;

			if (mAppList == null) {
				Log.w(TAG, "Empty or null application list");
				return;
			}

			int imax = mAppList.size();
			if (imax <= 0) {
				Log.w(TAG, "Empty or null application list");
				return;
			}

			// With twenty rows the batches cover indices 0 to 7, 8 to 15 and 16 to 19, giving
			// three messages with 8, 8 and 4 labels. An abort stops adding labels inside each
			// batch, while the outer loop keeps running.
			int endi = 0;
			// Load the labels in batches of MSG_PKG_SIZE
			for (j = 0; j < imax; j += MSG_PKG_SIZE) {
				Map<String, CharSequence> map = new HashMap<String, CharSequence>();

				endi = endi + MSG_PKG_SIZE;
				if (endi > imax) {
					endi = imax;
				}

				for (i = j; i < endi && !abort; i++) {
					ApplicationsStatus appInfo = mAppList.get(i);
					map.put(appInfo.pkgName, loadLabel(appInfo.pkgName));
				}

				Message msg = mHandler.obtainMessage(REFRESH_LABELS);
				msg.obj = map;
				mHandler.sendMessage(msg);
			}

			// Load the Icon
			Map<String, Drawable> map = new HashMap<String, Drawable>();
			// Icons go out in one map after the labels; an abort here returns before REFRESH_DONE,
			// so the next NEXT_LOAD_STEP starts a new loader.
			for (j = imax - 1; j >= 0; j--) {
				if (abort) {
					return;
				}

				ApplicationsStatus appInfo = mAppList.get(j);
				map.put(appInfo.pkgName, loadIcon(appInfo.pkgName));
			}

			Message msg = mHandler.obtainMessage(REFRESH_ICONS);
			msg.obj = map;
			mHandler.sendMessage(msg);

			// Sent before the database read, so buttons become clickable before statuses arrive;
			// the handler handles REFRESH_STATUS and SORT_LIST after it.
			Message doneMsg = mHandler.obtainMessage(REFRESH_DONE);
			mHandler.sendMessage(doneMsg);

			// Read this data from db and get the status,
			// date.....whatever you wont to update.
			ApplicationStatusDB db = ApplicationStatusDB
					.getAppdb(getActivity());
			// All stored records are read at once and matched to rows by package name in the
			// handler.
			Map<String, CApplicationsStatus> appinfomap = db
					.getStatusRecord();
			db.closeDb();

			Message infomsg = mHandler.obtainMessage(REFRESH_STATUS);
			infomsg.obj = appinfomap;
			mHandler.sendMessage(infomsg);

			Message sortMsg = mHandler.obtainMessage(SORT_LIST);
			mHandler.sendMessage(sortMsg);
			// At last, tell main thread, we are ready to process status update
			// request now.
			misStarted = true;
		}
	}

	/**
	 * Reloads all stored statuses on resume; abort is checked before the read, after it and
	 * between the two posts, so a stop can cut it at any of those points.
	 */
	class StatusUpdateThread extends Thread {
		volatile boolean abort = false;

		public void setAbort() {
			abort = true;
		}

		public void run() {
			if (abort) {
				return;
			}

			// Read this data from db and get the status,
			// date.....whatever you wont to update.
			ApplicationStatusDB db = ApplicationStatusDB
					.getAppdb(getActivity());
			Map<String, CApplicationsStatus> appinfomap = db
					.getStatusRecord();
			db.closeDb();

			// Read done, check abort again.
			if (abort) {
				return;
			}

			// The handler sorts in REFRESH_STATUS as well, and SORT_LIST below sorts again.
			Message infomsg = mHandler.obtainMessage(REFRESH_STATUS);
			infomsg.obj = appinfomap;
			mHandler.sendMessage(infomsg);

			// Update UI, check abort again, too.
			if (abort) {
				return;
			}

			Message sortMsg = mHandler.obtainMessage(SORT_LIST);
			mHandler.sendMessage(sortMsg);
		}
	}

	/**
	 * Aborts a running loader instead of waiting for it; the old thread stops at its next abort
	 * check while the new one starts.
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
			// The thread gets a copy of the row list, so rows added or removed by the handler
			// during loading do not change the list it walks; with no rows no thread starts and
			// REFRESH_DONE never arrives.
			mResourceThread.loadAllResources(new ArrayList<ApplicationsStatus>(appList));
		}
	}

	/**
	 * Like initResourceThread, any running status thread is only told to abort and a new one
	 * starts at once.
	 */
	private void initStatusThread() {
		if (mStatusThread != null) {
			if (mStatusThread.isAlive()) {
				mStatusThread.setAbort();
			}
		}

		mStatusThread = new StatusUpdateThread();
		mStatusThread.start();
	}
}
