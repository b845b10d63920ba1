/*
 * Shows the packages tied to one event id from the application status database as a list. Each row
 * has a label, icon, scan status, date and ranking, and a button that scans, uninstalls or asks
 * the user to wait. onCreateView builds the adapter synchronously from
 * ApplicationStatusDB.getPkgEvents, and onStart posts INIT_PKG_INFO; from then on every change to
 * the adapter runs as a message on mHandler. The handler reconciles the list with the database,
 * then NEXT_LOAD_STEP starts a ResourceLoaderThread that sends labels in batches, then icons,
 * REFRESH_DONE, the stored statuses and a sort. Two broadcast receivers turn package removals,
 * external-storage changes and per-package scan updates into handler messages, and a
 * StatusUpdateThread re-reads statuses on later resumes. onStop aborts both worker threads, drops
 * queued messages and unregisters the receivers that onStart registered, so those two lifecycle
 * methods must stay paired.
 */
package com.quavitra.rentevan.av.privacydashboard;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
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

public class PrivacyLeaksDetailsFragment extends Fragment {
	
	 
	    private ListView mListView;
	    private LayoutInflater mInflater;
	    /**
	     * Owns the row data, mApplist plus its pkgmap index, and is rebuilt on every onCreateView
	     * from the database rows for id.
	     */
	    private AppInfoAdapter mAppInfoAdapter;
	    private PackageIntentReceiver mReceiver;
	    private UpdateReceiver mUpdateReceiver;
	    private ResourceLoaderThread mResourceThread;
	    private StatusUpdateThread mStatusThread;
	    /**
	     * True from onCreateView until initListView attaches the adapter in that same call, so by
	     * the time onStart's INIT_PKG_INFO is handled it is false and the handler reloads the list
	     * from the database.
	     */
	    private boolean mJustCreated = true;
	    /**
	     * Set by REFRESH_DONE once a ResourceLoaderThread has sent every label and icon. It stops
	     * NEXT_LOAD_STEP from starting another loader and gates the row button listeners in
	     * getView. Nothing resets it, so it keeps its value across a stop and restart of the same
	     * instance.
	     */
	    private boolean mLoadLabelsFinished = false;
	    /**
	     * Becomes true when an ADD_PKG_START message is handled or a loader finishes; onResume
	     * starts a StatusUpdateThread only once it is set.
	     */
	    private boolean misStarted = false;
	    private PackageManager mPm;
	    private TextView tappinfo; 
	    /**
	     * Fallback icon for rows whose icon has not loaded; static, so all instances share it, and
	     * each onCreateView reassigns it.
	     */
	    private static Drawable mDefaultAppIcon;
	    private static final int HANDLER_MESSAGE_BASE = 0;
	    /**
	     * Message ids used as msg.what on mHandler. clearMessagesInHandler removes each id by
	     * name, so a new id must be added there too.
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
	    private static final int  UPDATE_STATUS = HANDLER_MESSAGE_BASE + 10; 
	    /**
	     * Bundle key under which sendMessageToHandler passes the package name; handleMessage reads
	     * it back from msg.getData().
	     */
	    private static final String PKG_NAME = "p";
	    /**
	     * Event id from the fragment arguments (0 when the key is absent), used for every
	     * getPkgEvents query.
	     */
	    private long id ;
	    
	    private static final String DynamicPrivacyTag = "AppList";
	    /**
	     * Created on the thread that constructs the fragment, normally the main thread, so every
	     * case below runs there. Worker threads and receivers only post messages, which keeps all
	     * reads and writes of mApplist and pkgmap on that one thread.
	     */
	    private Handler mHandler = new Handler() {
	        public void handleMessage(Message msg) {
	            Bundle data = msg.getData();
	            String pkgName = null;
	            // Message.getData() creates an empty Bundle when none was set, so messages sent
	            // with sendEmptyMessage arrive here with a null pkgName.
	            if (data != null) {
	                pkgName = data.getString(PKG_NAME);
	            }
	            List<String> pkgList = null;
	            ApplicationsStatus app=null;
	            CApplicationsStatus status=null; 
	            switch (msg.what) {
	                case INIT_PKG_INFO:
	                	// Reloads the event's packages and reconciles them with the adapter:
	                	// unknown packages become ADD_PKG_START messages and packages no longer
	                	// listed are removed.
	                	if (! mJustCreated) {
	                		ApplicationStatusDB db=ApplicationStatusDB.getAppdb(getActivity());
	                		List<ApplicationInfo>  newList = db.getPkgEvents(id);
	                		db.closeDb();
	                		if(newList.size()==0){            //checks if there's any event associated
	                			tappinfo.setVisibility(View.GONE);                  //if not then removes header
	                		}
	                		updateAppList(newList);
	                	}
	                	// Queued after any ADD_PKG_START messages that updateAppList just posted,
	                	// so FIFO handling adds those rows before a loader takes its snapshot of
	                	// the list.
	                	mHandler.sendEmptyMessage(NEXT_LOAD_STEP);
	                    break;
	                case ADD_PKG_START:
	                	// Set before the null check, so even an ignored message lets the next
	                	// onResume start a status refresh.
	                	misStarted = true;
	                    if (pkgName == null) {
	                        Log.w(DynamicPrivacyTag, "Ignoring message:ADD_PKG_START for null pkgName");
	                        break;
	                    }
	                    if ( mAppInfoAdapter != null) {
	                    	try {
	                    		// getApplicationInfo throws NameNotFoundException for a package
	                    		// that is not installed, and the catch below logs it; a row is
	                    		// added only for an installed package.
	                    		if ( mPm.getApplicationInfo(pkgName, 0) != null) {
	                    			        		ApplicationsStatus appInfo = new ApplicationsStatus(pkgName);
	                    			                // Label and icon load synchronously here because a
	                    			                // running loader works on a copy taken earlier and
	                    			                // would not include this row.
	                    			                appInfo.appName = loadLabel(pkgName).toString();
	                    		                	appInfo.appIcon=loadIcon(pkgName);
	                    		         
	                    			        		mAppInfoAdapter.mApplist.add(appInfo);
	                    			        		// Sorting right after the add puts the new row in
	                    			        		// name order; pkgmap is updated so it stays in step
	                    			        		// with mApplist, which updateAppList relies on.
	                    			        		mAppInfoAdapter.sort();
	                    		                    mAppInfoAdapter.pkgmap.put(pkgName, pkgName);
	                    		            }
	                    	} catch (PackageManager.NameNotFoundException e) {
	                    			Log.w(DynamicPrivacyTag, "Couldnt find application info for:"+pkgName);
	                    	}
	                	}
	                    break;
	                case REMOVE_PKG:
	                    if (pkgName == null) {
	                        Log.w(DynamicPrivacyTag, "Ignoring message:REMOVE_PKG for null pkgName");
	                        break;
	                    }
	                    // removeFromList takes a list, so the single name is wrapped in one.
	                    pkgList =  new ArrayList<String>();
	                    pkgList.add(pkgName);
	                    mAppInfoAdapter.removeFromList(pkgList);
	                    break;
	                case REFRESH_LABELS:
	                    // Unchecked cast: the loader puts a HashMap of package name to label in
	                    // msg.obj.
	                    Map<String, CharSequence> labelMap = (Map<String, CharSequence>) msg.obj;
	                    if (labelMap != null) {
	                        mAppInfoAdapter.bulkUpdateLabels(labelMap);
	                    }
	                    break;
	                case REFRESH_ICONS:
	                	// Values may be null for packages that are no longer installed;
	                	// refreshIcon skips those.
	                	Map<String, Drawable> iconMap = (Map<String, Drawable>) msg.obj;
	                	if (iconMap != null) {
	                		mAppInfoAdapter.bulkUpdateIcons(iconMap);
	                	}
	                	break;
	                case REFRESH_DONE:
	                    // Marks loading complete and re-enters NEXT_LOAD_STEP, which then does
	                    // nothing because this flag is set.
	                    mLoadLabelsFinished = true;
	                    mHandler.sendEmptyMessage(NEXT_LOAD_STEP);
	                    break;
	                case NEXT_LOAD_STEP:
	                	// Starts a loader only while labels and icons are unfinished; after the
	                	// first full load, later INIT_PKG_INFO passes end here without one.
	                	if (!mLoadLabelsFinished) {
	                		initResourceThread();
	                	} 
	                	break;
	                case SORT_LIST:
	                	if (mAppInfoAdapter != null) {
	                		mAppInfoAdapter.sort();
	                	}
	                	break;
	                case REFRESH_STATUS:
	                	// Comes from either StatusUpdateThread or the loader; both read every
	                	// record with getStatusRecord().
	                	Map<String, CApplicationsStatus> statusmap = (Map<String, CApplicationsStatus>) msg.obj;
	                	
	                	if (statusmap != null) {
	                		mAppInfoAdapter.bulkUpdateStatus(statusmap);
	                	}
	                	//Since after updating status either from db or service,
	                	//we need to sort the list
	                    mAppInfoAdapter.sort();
	                    break;
	                case UPDATE_STATUS:
	                    // Sent by UpdateReceiver for one scanned package; reads only that
	                    // package's record and merges it into the matching row.
	                    if (pkgName == null) {
	                    Log.w(DynamicPrivacyTag, "Ignoring message:REMOVE_PKG for null pkgName");
                        break;
	                    }
	                    ApplicationStatusDB db=ApplicationStatusDB.getAppdb(getActivity());
	                    status=db.getStatusRecord(pkgName);
	                    db.closeDb();
	                    // A null record, for a package the database holds nothing on, leaves the
	                    // row unchanged.
	                    if(status!=null)
	                    {
	                        app=ApplicationsStatus.convertTo(status, pkgName);
	                        mAppInfoAdapter.bulkUpdateStatus(app);
	                    }              
	                    break;
	                default:
	                    break;
	            }
	        }
	    };
	    
	    /**
	     * Needs arguments carrying "id" and "des", because getArguments() is dereferenced
	     * directly. Builds the adapter from the database on the calling thread, wires up the list
	     * view and creates the receivers without registering them; onStart registers them.
	     */
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    	View root;
	    	if (container == null) {
	            // No containing frame, so there is no view hierarchy to create.
	            return null;
	        }
	    	
	    	 root = inflater.inflate(R.layout.privacydashboard_privacy_advisory_details_fragment, container, false);
	    	
             // Defaults to 0 when the key is missing.
             id = getArguments().getLong("id", 0);
	    	 String des=getArguments().getString("des");
	            
	            mPm = getActivity().getPackageManager();
	            mInflater = (LayoutInflater) getActivity().
	                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            // Shows a non-cancelable spinner; initListView below dismisses it before this
	            // method returns.
	            showLoadingMsg();
	            mDefaultAppIcon = Resources.getSystem().getDrawable(
	                    android.R.drawable.sym_def_app_icon);
	            tappinfo=(TextView)root.findViewById(R.id.info);
	            tappinfo.setText(des);
	            ApplicationStatusDB db=ApplicationStatusDB.getAppdb(getActivity());
	            List<ApplicationInfo> appList  = db.getPkgEvents(id);
	            if(appList.size()==0){               //Checks if there's any event associated,
	            	tappinfo.setVisibility(View.GONE);           //if not then removes the info header
	            }
	            // Rows start with package names only; labels, icons and statuses arrive later
	            // through handler messages.
	            mAppInfoAdapter = new AppInfoAdapter(appList);
	            ListView lv=(ListView)root.findViewById(android.R.id.list);
	            
	            mReceiver = new PackageIntentReceiver();
	            mUpdateReceiver = new UpdateReceiver();
	            
	            // With saving enabled the list stores its own state, such as scroll position,
	            // along with the view hierarchy.
	            lv.setSaveEnabled(true);
	            lv.setItemsCanFocus(false);
	            ColorDrawable divider = new ColorDrawable(Color.WHITE);
	            lv.setDivider(divider);
	            // The divider height is in pixels, giving a 1-pixel white line between rows.
	            lv.setDividerHeight(1);
	            lv.setFocusable(false);
	            mListView=lv;
	            // A view created again, as after the back stack, needs the adapter again.
	            mJustCreated = true;
	            initListView();
	    
	    
	    return root;
	    }
	    
	    /**
	     * Registers both receivers before queuing INIT_PKG_INFO, so package changes that arrive
	     * while the reload runs also reach the handler; onStop undoes each registration.
	     */
	    @Override
	    public void onStart() {
	    	super.onStart();
	        mReceiver.registerReceiver();
	        mUpdateReceiver.registerReceiver();
	        sendMessageToHandler(INIT_PKG_INFO);
	    	
	    }
	    
	    /**
	     * Re-reads all statuses in the background once a first load or add has happened, picking
	     * up scans that finished while the fragment was not resumed.
	     */
	    @Override
	    public void onResume() {
	    	super.onResume();
	    	if (misStarted) {
	    		initStatusThread();
	    	}
	    }
	    
	    /**
	     * Dismisses the loading dialog so that it does not outlive the paused screen.
	     */
	    @Override
	    public void onPause() {
	    	dismiss();
	    	super.onPause();
	    }
	    
	    /**
	     * Stops work in a fixed order. Abort flags are set first so the workers stop posting at
	     * their next check, then queued messages are dropped so nothing touches the adapter after
	     * the stop, then the receivers are unregistered.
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
	    	
	    	// unregisterReceiver removes every filter registered for a receiver, so one call
	    	// removes both filters of mReceiver.
	    	getActivity().unregisterReceiver(mReceiver);
	        getActivity().unregisterReceiver(mUpdateReceiver);
	    }
	    
/**
 * Returns the "status" column of the stored record for one package, opening and closing the
 * database on each call.
 */
public String getStatus(String mPackage)
	{
			ApplicationStatusDB db=ApplicationStatusDB.getAppdb(getActivity());
			String status=db.getStatusRecord("status", mPackage);
			db.closeDb();
			return status;
	}	
	    /**
	     * The current loading dialog, or null before showProgress has run.
	     */
	    ProgressDialog dlg; 
	    /**
	     * Each call creates and shows a new dialog and replaces dlg, so dismiss() can reach only
	     * the latest one.
	     */
	    void showProgress()
	    {
	    	dlg=new ProgressDialog(getActivity());
	    	dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	dlg.setMessage("Loading...");
	    	dlg.setIndeterminate(true);
	    	dlg.setCancelable(false);
	    	dlg.show();
	    }
	    
	    /**
	     * Null-safe and a no-op when the dialog is not showing, so initListView and onPause may
	     * both call it in any order.
	     */
	    void dismiss()
	    {
	    	if(dlg!=null){
	    	if(dlg.isShowing())
	    	dlg.dismiss();
	    	}
	    	
	    }
	    
	    /**
	     * Only the superclass handling runs; this fragment keeps no state of its own across the
	     * change.
	     */
	    @Override
	    public void onConfigurationChanged(final Configuration newConfig) {
	    	super.onConfigurationChanged(newConfig);
	    	
	    }
	    
	    /**
	     * Returns installed non-system packages other than this app's own, comparing names
	     * case-insensitively. GET_UNINSTALLED_PACKAGES also includes packages that were removed
	     * with their data kept. A null result from the package manager becomes an empty list.
	     */
	    List<ApplicationInfo> getInstalledApps() {
	        List<ApplicationInfo> installedAppList = mPm.getInstalledApplications(
	                PackageManager.GET_UNINSTALLED_PACKAGES);
	        List<ApplicationInfo> appList;
	        if (installedAppList == null) {
	            appList =  new ArrayList<ApplicationInfo>();
	        } else {
	            appList =  new ArrayList<ApplicationInfo>();
	            for (ApplicationInfo appInfo: installedAppList) {
	                if (!appInfo.packageName.equalsIgnoreCase(getActivity().getPackageName())) {
	                    // A clear FLAG_SYSTEM bit means the app is not part of the system image.
	                    boolean flag = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
	                	if (flag) {
	                		appList.add(appInfo);
	                    }
	                }
	            }
	        }
	        return appList;
	    }
	    /**
	     * Returns null when the package is not installed; refreshIcon ignores null and getView
	     * falls back to mDefaultAppIcon. It is called both on the main thread and from
	     * ResourceLoaderThread.
	     */
	    private Drawable loadIcon(String pkgName) {
	        Drawable icon = null;
	        try {
	            ApplicationInfo info = mPm.getApplicationInfo(pkgName, 0);
	            icon = info.loadIcon(mPm);
	        } catch (PackageManager.NameNotFoundException e) {
	        }
	        return icon;
	    }
	    /**
	     * Returns null for a package that is not installed; refreshLabel ignores null, and getView
	     * then shows the package name.
	     */
	    private CharSequence loadLabel(String pkgName) {
	        CharSequence label = null;
	        try {
	            ApplicationInfo info = mPm.getApplicationInfo(pkgName,
	                    0);
	            label =  info.loadLabel(mPm);
	        } catch (PackageManager.NameNotFoundException e) {
	        }
	        return label;
	    }
	    
	    
	    /**
	     * Its body runs once per view creation; later calls leave the adapter in place.
	     */
	    private void initListView() {
	        if (mJustCreated) {
	        	mJustCreated = false;
	        	// Attaching the adapter is the point where the list shows rows, so the loading
	        	// dialog is dismissed here.
	        	mListView.setAdapter(mAppInfoAdapter);
	            dismissLoadingMsg();
	        }
	    }
	    
	    private void showLoadingMsg() {	    
	    	 showProgress();	   	        
	    }  
	    private void dismissLoadingMsg() {	    
	    	dismiss();  	        
	    }
	    
	    /**
	     * Reconciles newList with the adapter. Each package missing from pkgmap is posted as
	     * ADD_PKG_START and dropped from newList, known ones go into existingList, and every
	     * pkgmap key absent from existingList is removed. Example: pkgmap {a, b} and newList [b,
	     * c] posts an add for c, keeps b, removes a and returns true. newList is changed in place;
	     * a null list returns false.
	     */
	    private boolean updateAppList(List<ApplicationInfo> newList) {
	    	if (newList != null) {
	    		boolean updated = false;
	    		String pkgName;
	    		Set<String> existingList = new HashSet<String>();
	    		String pkg;
	    		int i;
	    		
	    		// Walks backwards so that newList.remove(j) does not shift the indices still to be
	    		// visited.
	    		for (i = newList.size()-1; i>=0; i--) {
	    			int j = i;
	    			ApplicationInfo info = newList.get(j);
	    			pkgName = info.packageName;
	    			// With no adapter or no index, every package is treated as new.
	    			if (mAppInfoAdapter == null || mAppInfoAdapter.pkgmap == null) {
	    		    	updatePackageList(Intent.ACTION_PACKAGE_ADDED, pkgName);
	    				newList.remove(j);
	    				updated = true;
	    				continue;
	    			} 
	    			pkg = mAppInfoAdapter.pkgmap.get(pkgName);
	    			if (pkg == null) {
	    		    	updatePackageList(Intent.ACTION_PACKAGE_ADDED, pkgName);
	    				newList.remove(j);
	    				updated = true;
	    				continue;
	    			} 
	    			existingList.add(pkgName);
	    		}
	    		// Deletions are collected first and removed after the loop, because removing from
	    		// pkgmap while iterating its keySet would throw ConcurrentModificationException.
	    		List<String> deletedList = null;

	    		if (mAppInfoAdapter != null && mAppInfoAdapter.pkgmap != null) {
    				 // Packages just posted for adding are not yet in pkgmap, so they cannot be
    				 // picked up as stale here.
    				 Set<String> staleList = mAppInfoAdapter.pkgmap.keySet();
	    			 for (String staleName : staleList) {
	    				if (! existingList.contains(staleName)) {
	    			        if (deletedList == null) {
	    			        	deletedList = new ArrayList<String>();
	    					}
	    			        deletedList.add(staleName);
	    				    updated = true;
	    				}
	    			}
	    	    }
	    		if (deletedList != null) {
	    			mAppInfoAdapter.removeFromList(deletedList);
	    		}
	    		return updated;
	    	}
	    	return false;
	    }
	    
	    /**
	     * Maps an action to a handler message carrying the package name; matching ignores case,
	     * and any other action is ignored.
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
	    
	    /**
	     * Drops pending messages for every id the handler knows, so that work queued before onStop
	     * cannot run against the stopped fragment.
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
	    	
	    }
	    
	    /**
	     * setData stores the bundle that handleMessage reads PKG_NAME from; the message goes to
	     * the back of the queue, so messages run in the order they were sent.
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
	     * Aborts a loader that is still running (its messages may still be queued) and starts a
	     * new one on a copy of the rows, so the worker reads a list the handler is free to change.
	     * With no rows no thread is started, and no REFRESH_DONE follows for that pass.
	     */
	    private void initResourceThread() {
	    	if (mResourceThread != null && mResourceThread.isAlive()) {
	    		mResourceThread.setAbort();
	    	}
	    	mResourceThread = new ResourceLoaderThread();
	    	List<ApplicationsStatus> appList = mAppInfoAdapter.getBaseAppList();
	    	if (appList != null && appList.size() > 0) {
	    		mResourceThread.loadAllResources(new ArrayList<ApplicationsStatus>(appList));
	    	}

	    }

	    /**
	     * Asks any running status thread to abort and replaces it without joining it, so the old
	     * thread's messages may still arrive before the new thread's.
	     */
	    private void initStatusThread() {
	    	if (mStatusThread != null && mStatusThread.isAlive()) {
	    		mStatusThread.setAbort();
	    	}
	    	mStatusThread = new StatusUpdateThread();
	    	//This is done in background so that it won't block the UI
	    	mStatusThread.start();	    	
	    }

	    /**
	     * Backs the list with mApplist, the rows in display order, and pkgmap, an index of the
	     * same package names mapping each name to itself; each add and remove updates both. It is
	     * changed only from mHandler's cases.
	     */
	    class AppInfoAdapter extends BaseAdapter {

	        /**
	         * View type ids, which getItemViewType keeps within 0 to TYPE_MAX_COUNT - 1 as
	         * ListView's recycling requires; TYPE_MAX_COUNT is one past the largest, so 7.
	         */
	        private static final int TYPE_SCANED = 0;
	        private static final int TYPE_REMOVE = 1;
	        private static final int TYPE_NEVER_SCAN = 2;
	        private static final int TYPE_IN_PROCESSING = 3;
	        private static final int TYPE_IN_PROCESSING_LASTSCANNED = 4;
	        private static final int TYPE_IN_QUEUE = 5;
	        private static final int TYPE_IN_QUEUE_LASTSCANNED = 6;
	        private static final int TYPE_MAX_COUNT = TYPE_IN_QUEUE_LASTSCANNED + 1;
	    	public List<ApplicationsStatus> mApplist =  new ArrayList<ApplicationsStatus>();
	        public Map<String, String> pkgmap =  new HashMap<String, String>();

	        /**
	         * A package repeated in list gets two rows but only one pkgmap key.
	         */
	        public AppInfoAdapter(List<ApplicationInfo> list) {
	        	for (ApplicationInfo info : list) {
	        		ApplicationsStatus appinfo = new ApplicationsStatus(info.packageName);
	        		mApplist.add(appinfo);
	        		pkgmap.put(info.packageName, info.packageName);
	        	}
	        }
	        
	        /**
	         * Only rows whose package maps to a non-null label change; if any did, the list is
	         * redrawn once.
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
	         * Each matching record is converted and merged by refresh, which keeps a field when
	         * the new value is null and keeps the rank when the new one is DEFAULT_RANK. Example:
	         * a row with status and date set that receives a record with a null date keeps its old
	         * date and takes the new status.
	         */
	        public void bulkUpdateStatus(Map<String, CApplicationsStatus> list) {
	        	if (list != null) {
	        		boolean changed = false;
	        		for (ApplicationsStatus appinfo: mApplist) {
	        			if (appinfo != null) {
	        				CApplicationsStatus status = list.get(appinfo.pkgName);
	        				if (status != null) { 
	        				    ApplicationsStatus app=ApplicationsStatus.convertTo(status, appinfo.pkgName);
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
	         * Updates only the first row whose package matches app.pkgName ignoring case, then
	         * redraws.
	         */
	        public void bulkUpdateStatus(ApplicationsStatus app) {
	           if(app!=null)
	           {
	        	   boolean changed = false;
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
	         * refreshIcon skips null icons, so rows missing from the map keep their current icon.
	         */
	        public void bulkUpdateIcons(Map<String, Drawable> icons) {
	        	if (icons != null) {
	        		boolean changed = false;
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
	         * Returns the live list rather than a copy; initResourceThread copies it before
	         * handing it to a worker.
	         */
	        public List<ApplicationsStatus> getBaseAppList() {
	        	return mApplist;
	        }
	    	
	        /**
	         * Sorts in place, then redraws.
	         */
	        public void sort() {
	        	if (mApplist != null) {
	            	sortList(mApplist);
	            	notifyDataSetChanged();
	        	}
	        }

	        /**
	         * Orders rows case-insensitively by label, using the package name before a label
	         * loads; for example "camera" sorts before "Maps". A pair involving a null row or null
	         * names compares as -1.
	         */
	        public void sortList(List<ApplicationsStatus> list) {
	        	Collections.sort(list, new Comparator<ApplicationsStatus>() {
	 			public int compare(ApplicationsStatus object1, ApplicationsStatus object2) {
	 			int comp = -1;				
	                      if (object1 != null && object2 != null) {
	             	    	 String name1 = object1.appName == null ? object1.pkgName : object1.appName.toString();
	             	    	 String name2 = object2.appName == null ? object2.pkgName : object2.appName.toString();
	            	    	 if (name1 != null && name2 != null) { 
	            	            comp = name1.compareToIgnoreCase(name2);
	    	                }
	 		             }
	 			return comp;
	              }
	         });
	        }
	        
	        public int getCount() {
	        	return mApplist.size();
	        }
	        /**
	         * Tells ListView to keep a separate pool of recycled views for each of the seven
	         * types, so the convertView passed to getView comes from the pool for the row's type.
	         */
	        public int getViewTypeCount() {
	        	return TYPE_MAX_COUNT;
	        }

	        /**
	         * Classifies a row by comparing its status text with localized strings, ignoring case;
	         * processing and queued rows are split by whether a scan date exists. Example: a
	         * status equal to s_queue with a date gives TYPE_IN_QUEUE_LASTSCANNED. A null status
	         * or any other text gives TYPE_NEVER_SCAN.
	         */
	        @Override
	        public int getItemViewType(int position) {
	        	int ret = TYPE_NEVER_SCAN;
	        	if (mApplist != null) {
	        		ApplicationsStatus status = mApplist.get(position);
	        		if (status != null && status.getStatus() != null) {
	        			if (status.getStatus().compareToIgnoreCase(getString(R.string.s_safe)) == 0) {
	        				ret = TYPE_SCANED;
	        			} else if (status.getStatus().compareToIgnoreCase(getString(R.string.s_malicious)) == 0) {
	        				ret = TYPE_REMOVE;
	        			} else if (status.getStatus().compareToIgnoreCase(getString(R.string.s_processing)) == 0
	        					&& status.getDate() == null) {
	        				ret = TYPE_IN_PROCESSING;
	        			} else if (status.getStatus().compareToIgnoreCase(getString(R.string.s_processing)) == 0
	        					&& status.getDate() != null) {
	        				ret = TYPE_IN_PROCESSING_LASTSCANNED;
	        			}else if (status.getStatus().compareToIgnoreCase(getString(R.string.s_queue)) == 0
	        					&& status.getDate() == null) {
	        				ret = TYPE_IN_QUEUE;
	        			}else if (status.getStatus().compareToIgnoreCase(getString(R.string.s_queue)) == 0
	        					&& status.getDate() != null) {
	        				ret = TYPE_IN_QUEUE_LASTSCANNED;
	        			}
	        		}
	        	}
	        	return ret;
	        }

	        /**
	         * Returns null for an empty list; for a non-empty list a position past the end still
	         * throws from get.
	         */
	        public ApplicationsStatus getItem(int position) {
	        	return (mApplist != null && mApplist.size() != 0 ? mApplist.get(position) : null);
	        }

	        /**
	         * Ids are positions, so they change after every sort or removal.
	         */
	        public long getItemId(int position) {
	            return position;
	        }

	        /**
	         * Holds the row's type and position as they were at the last bind; getView creates a
	         * fresh listener each time a row is rebound.
	         */
	        private class ClickListener implements View.OnClickListener {
	            public int position;
	            public int type;
	            public  void settype(int type){
	            	this.type=type;
	            }
	            public void setposition(int pos){
	            	this.position=pos;
	            }
	            @Override
	            public void onClick(View v) {
	                // Rows that are still processing or queued only show a wait message.
	                if (type == TYPE_IN_PROCESSING
	                	|| type == TYPE_IN_PROCESSING_LASTSCANNED 
	                	|| type == TYPE_IN_QUEUE
	                	|| type == TYPE_IN_QUEUE_LASTSCANNED) {
	                	 Toast.makeText(getActivity(), getString(R.string.s_wait_msg), Toast.LENGTH_SHORT).show();
	                } else if (type == TYPE_REMOVE) {
	                    if (mApplist != null && mApplist.size() != 0) {
	                    	ApplicationsStatus appInfo = mApplist.get(position);
	                        if (appInfo != null) {
	                            // ACTION_DELETE with a package: URI opens the system uninstall
	                            // prompt; the row goes away only when a package-removed broadcast
	                            // later reaches PackageIntentReceiver.
	                            Uri packageURI = Uri.parse("package:"
	                                    +appInfo.getPackage());
	                            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
	                                    packageURI);
	                            startActivity(uninstallIntent);
	                        }
	                    }
	                } else {
	                    //Start service for scan
	                	ApplicationsStatus appInfo = mApplist.get(position);
	                    if (appInfo != null) {
	                    	Intent i= new Intent(getActivity(), ApplicationScanningService.class);
	                    			i.putExtra("package",appInfo.pkgName);
	                    			getActivity().startService(i);
			
	                    }			
	                 
	                }
             
	            }
	        	        	
	        }

	        /**
	         * Binds one row. It reuses convertView's holder when one is given, applies per-type
	         * visibility and colours, attaches a click listener once loading is done, and fills in
	         * the text, icon and ranking. Returns null for a position past the end or a null row.
	         */
	        public View getView(int position, View convertView, ViewGroup parent) {
	            if (position >= mApplist.size()) {
	            	return null;
	            }

	            View view;
	            AppViewHolder holder;
	            int type = getItemViewType(position);

	            ApplicationsStatus appinfo = mApplist.get(position);
	            if (appinfo ==  null) {
	            	return null;
	            }

	            if (convertView == null) {
            	// Inflated with a null parent, so the item layout's root layout parameters are not
            	// applied and ListView supplies its defaults.
            	view = mInflater.inflate(R.layout.privacydashboard_privacymeter_listitem, null);
	            holder = new AppViewHolder();
	            holder.appName= (TextView)view.findViewById(R.id.privacydashboard_app_title);
	            holder.appIcon = (ImageView)view.findViewById(R.id.privacydashboard_app_icon);
	            holder.app_rank_alphabest = (PrivacyRankingProgressBar)view.findViewById(R.id.privacydashboard_app_rank_alphabet);
	            holder.app_rank_bars = (PrivacyRankingProgressBar)view.findViewById(R.id.privacydashboard_app_rank_bar);
	            holder.app_status = (TextView) view.findViewById(R.id.privacydashboard_app_status);
	            holder.app_date= (TextView) view.findViewById(R.id.privacydashboard_app_date);
	            holder.app_lastScan= (TextView) view.findViewById(R.id.privacydashboard_app_lastscan);
	            holder.app_scanButton = (Button) view.findViewById(R.id.privacydashboard_scan_now);
	            holder.app_date.setTextColor(Color.WHITE);
	            holder.appName.setTextColor(Color.WHITE);
	            holder.app_status.setTextColor(Color.WHITE);
	            holder.app_lastScan.setTextColor(Color.WHITE);
	            // Applies a multiply colour filter to the button's background drawable, set once
	            // when the row is first inflated.
	            holder.app_scanButton.getBackground().setColorFilter(0xFF9C9C9C, PorterDuff.Mode.MULTIPLY);
	            // Storing the holder as the tag lets a recycled view skip the findViewById calls.
	            view.setTag(holder);
	            } else {
	            view = convertView;
	            holder = (AppViewHolder) view.getTag();
	            }

	            //Selecting different properties of the reused list items
	            
	            switch (type) {
	            case TYPE_SCANED:
	            	//Scanned list items get a time and a small RE-SCAN button
	            	holder.app_status.setTextColor(getResources()
                            .getColor(R.color.sky_blue));
	            	holder.app_lastScan.setVisibility(View.VISIBLE);
	            	holder.app_date.setVisibility(View.VISIBLE);
	            	// The spaces around the label are part of the button text.
	            	holder.app_scanButton.setText(" "+getString(R.string.s_re_scan)+"  ");
	            	break;
	            case TYPE_REMOVE:
                    //If it's malicious
                    //make the button text Remove
	            	holder.app_scanButton.setText("Remove ");
	            	holder.app_scanButton.setTypeface(Typeface.DEFAULT_BOLD);
	            	holder.app_lastScan.setVisibility(View.VISIBLE);
	            	holder.app_date.setVisibility(View.VISIBLE);
	            	break;
	            case TYPE_NEVER_SCAN:
	            	//Hide the scan date and the ranking
	            	holder.app_status.setTextColor(Color.WHITE);
	            	holder.app_lastScan.setVisibility(View.INVISIBLE);
	            	holder.app_date.setVisibility(View.INVISIBLE);
	            	holder.app_rank_alphabest.setVisibility(View.INVISIBLE);
	            	holder.app_rank_bars.setVisibility(View.INVISIBLE);
	            	break;
	            case TYPE_IN_PROCESSING:
	            	//For the apps being processed (never scanned)
	            	//make these invisible
	            	//and change the text of the status accordingly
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
	            	//For the apps going in to queue (never scanned)
	            	//make these invisible
	            	//and change the text of the status accordingly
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
	            // Until the loader reports done, freshly inflated rows get no click listener, so
	            // their buttons do nothing.
	            if(mLoadLabelsFinished){
	            ClickListener l=new ClickListener();
	            l.settype(type);
	            l.setposition(position);
	            holder.app_scanButton.setOnClickListener(l);
	            }
	            // Before labels load, the package name stands in for the app name.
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
	            // Both ranking widgets take the same rank, which is DEFAULT_RANK until a status
	            // record supplies one.
	            holder.app_rank_bars.setRankingbars(appinfo.rank);
	            holder.app_rank_alphabest.setRanking(appinfo.rank);
	            
	            
	            return view;
	        }
	        
	        /**
	         * Removes the first row matching pkgName ignoring case, together with the exact
	         * pkgName key, then returns at once; continuing with the cached imax would read past
	         * the end of the shortened list.
	         */
	        private void removePkgBase(String pkgName) {
	        	int i, imax;
	        	 for (i=0, imax=mApplist.size(); i<imax; i++) {
	        		 ApplicationsStatus app = mApplist.get(i);
	        		 if (app.pkgName.equalsIgnoreCase(pkgName)) {
	        			 mApplist.remove(i);
	        			 if (pkgmap.containsKey(pkgName)) {
	        				 pkgmap.remove(pkgName);
	        			 }
	        			 return;
	        		 } 
	        		 
	        	 }
	        }
	        
	        /**
	         * Each name is tried whether or not it is present, and any non-empty input triggers a
	         * single redraw.
	         */
	        public void removeFromList(List<String> pkgNames) {
	        	boolean found = false;
	        	if (pkgNames != null && pkgNames.size() > 0) {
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
	     * Row views looked up once per inflated row and kept as that view's tag.
	     */
	    static class AppViewHolder {
	        TextView appName;
	            PrivacyRankingProgressBar app_rank_alphabest;
	            PrivacyRankingProgressBar app_rank_bars;
	        TextView app_status;
	        TextView app_date;
	        TextView app_lastScan;
	        Button   app_scanButton;
	        ImageView appIcon;
	    }
	    
	    
	    /**
	     * Registered without a handler, so onReceive runs on the main thread; it turns each event
	     * into a REMOVE_PKG message instead of changing the adapter directly.
	     */
	    private class PackageIntentReceiver extends BroadcastReceiver {

	        void registerReceiver() {
	            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
	            // ACTION_PACKAGE_REMOVED carries a package: URI, and a filter matches only intents
	            // whose data scheme it lists.
	            filter.addDataScheme("package");
	            PrivacyLeaksDetailsFragment.this.getActivity().registerReceiver(this, filter);
	            // The external-storage broadcasts carry no data URI, so they need a separate
	            // filter with no scheme; the same receiver is registered under both filters.
	            IntentFilter sdFilter = new IntentFilter();
	            sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
	            sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
	            PrivacyLeaksDetailsFragment.this.getActivity().registerReceiver(this, sdFilter);
	        }

	        @Override
	        public void onReceive(Context context, Intent intent) {
	            // Update the list of installed applications
	            String actionStr = intent.getAction();
	            if (Intent.ACTION_PACKAGE_REMOVED.equals(actionStr)) {
	                Uri data = intent.getData();
	                // The scheme-specific part of package:<name> is the package name.
	                String pkgName = data.getEncodedSchemeSpecificPart();
                    updatePackageList(actionStr, pkgName);
	            } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(actionStr) ||
	                       Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(actionStr)) {
	            	// Both available and unavailable events route each listed package as a
	            	// removal; a package listed for the event is added back on the next
	            	// INIT_PKG_INFO reconciliation.
	            	String[] pkgList = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
	            	if (pkgList != null && pkgList.length != 0) {
	            		for (String pkgName: pkgList) {
	            			updatePackageList(Intent.ACTION_PACKAGE_REMOVED, pkgName);
	            		}
	            	}
	            }
	         }
	    }
	    
	    /**
	     * Receives per-package scan updates; the package name arrives in the
	     * "rentevan_scanning_update_package" extra.
	     */
	    private class UpdateReceiver extends BroadcastReceiver{

	    	/**
	    	 * Registered in onStart and unregistered in onStop; only broadcasts with exactly this
	    	 * action reach it.
	    	 */
	    	void registerReceiver() {
	            IntentFilter filter = new IntentFilter("rentevan_scanning_update_action");
	            
	            PrivacyLeaksDetailsFragment.this.getActivity().registerReceiver(this, filter);
	            
	        }


			@Override
			public void onReceive(Context context, Intent intent) {
				
				String actionStr = intent.getAction();
					if ("rentevan_scanning_update_action".equals(actionStr)) {
				        // A missing extra gives a null pkgName, which the UPDATE_STATUS case logs
				        // and ignores.
				        String pkgName = intent.getStringExtra("rentevan_scanning_update_package");
                        updatePackageList(actionStr, pkgName);
				
			    }
					
			}
	    }
	    
	    
	    /**
	     * Reads every status record off the main thread and posts the records, then a sort. abort
	     * is checked before the read, before posting the statuses and before posting the sort, so
	     * an aborted thread can stop between steps but not during the database read.
	     */
	    class StatusUpdateThread extends Thread {
	        /**
	         * volatile, so a setAbort call on the main thread is seen by run without locking.
	         */
	        volatile boolean abort = false;

	    	public void setAbort() {
	    		abort = true;
	    	}
	    	
	    	@Override
	    	public void run() {
	    		if (! abort) {
		    		ApplicationStatusDB db=ApplicationStatusDB.getAppdb(getActivity());
		    		Map<String, CApplicationsStatus> appinfomap=db.getStatusRecord();
		    		db.closeDb();
		    		if (! abort) {
		        		Message infomsg = mHandler.obtainMessage(REFRESH_STATUS);
		        		infomsg.obj = appinfomap;
		        		mHandler.sendMessage(infomsg);
		        		// The REFRESH_STATUS case already sorts; SORT_LIST sorts once more after
		        		// it.
		        		if (!abort) {
		    	    		Message sortMsg = mHandler.obtainMessage(SORT_LIST);
		    	    		mHandler.sendMessage(sortMsg);		        			
		        		}
		    		}
	    		}    		
	    	}
	    }
	    
	    /**
	     * Per-row data: package name, display label and icon, plus scan fields copied from a
	     * CApplicationsStatus record. rank starts at DEFAULT_RANK, which refresh treats as no
	     * value.
	     */
	    private static class ApplicationsStatus {
	    	public String pkgName;
	    	 private String status;
	         private String date;
	         private String malware;
	         private String advlink;
	         /**
	          * Only refresh ever copies summary; convertTo does not set it.
	          */
	         private String summary;
	         private int rank = ApplicationStatusDB.DEFAULT_RANK;
	         public String appName;
	     	 public Drawable appIcon;
	         public ApplicationsStatus(String pkg){
	             this.pkgName=pkg;
	         }
	         public String getPackage()
	         {
	             return pkgName;
	         }            
	         public String getStatus()
	         {
	             return status;
	         }
	         public String getDate()
	         {
	             return date;
	         }
	     	/**
	     	 * Copies the non-null fields of arg into this row, and the rank when it differs from
	     	 * DEFAULT_RANK; pkgName, label and icon are left alone. A null arg does nothing.
	     	 */
	     	public void refresh(ApplicationsStatus arg) {
	    		if (arg != null) {
	                if (arg.status != null) {
	                    this.status = arg.status;
	                }
	                if (arg.date != null) {
	                    this.date = arg.date;
	                }
	                if (arg.malware != null) {
	                    this.malware = arg.malware;
	                }
	                if (arg.advlink != null) {
	                    this.advlink = arg.advlink;
	                }
	                if (arg.summary != null) {
	                    this.summary = arg.summary;
	                }
	                if (arg.rank != ApplicationStatusDB.DEFAULT_RANK) {
	                    this.rank = arg.rank;
	                }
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
	         * status must be non-null because it is dereferenced; the new row's label, icon and
	         * summary stay unset.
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
	     * Loads labels and icons off the main thread and hands them to mHandler; only the handler
	     * touches the adapter. mAppList is the copy of the adapter's list that initResourceThread
	     * hands over.
	     */
	    class ResourceLoaderThread extends Thread {
	    	/**
	    	 * Number of packages whose labels go into one REFRESH_LABELS message.
	    	 */
	    	static final int MSG_PKG_SIZE = 8;
	    	List<ApplicationsStatus> mAppList;
	        volatile boolean abort = false;

	    	public void setAbort() {
	    		abort = true;
	    	}
	    	
	    	
	    	/**
	    	 * Stores the list and starts the thread; a Thread can be started only once, so each
	    	 * instance serves a single load.
	    	 */
	    	void loadAllResources(List<ApplicationsStatus> appList) {
	    		mAppList = appList;
	    		this.start();
	    	}
	    	
	    	/**
	    	 * Sends labels in batches, then all icons in one message, then REFRESH_DONE, then
	    	 * every stored status and a sort, and finally sets misStarted. An abort during icon
	    	 * loading returns before REFRESH_DONE, so a later NEXT_LOAD_STEP can still start a
	    	 * fresh loader.
	    	 */
	    	@Override
	    	public void run() {
	    		 
	    		 if (mAppList != null) {
	                 int i;
	                 int j;
	                 int k;
	                 int imax = mAppList.size();
	                 if (imax > 0) {
	                	 int len = mAppList.size();
	                	 // Ceiling of len / MSG_PKG_SIZE: 19 packages give 2, then 3 after the
	                	 // remainder check.
	                	 int msgCount = len/MSG_PKG_SIZE;
	                	 if (len > msgCount*MSG_PKG_SIZE) {
	                		 msgCount++;
	                	 }
	                	 //Labels are sent in batches of MSG_PKG_SIZE
	                	 for (i = 0, k=0; i < len; i = k) {
 	                   		Map<String, CharSequence> map = new HashMap<String, CharSequence>();
 	                   		// k moves to the end of the next batch, clamped to len; for 19
 	                   		// packages the batches cover indices 0-7, 8-15 and 16-18.
 	                   		k += MSG_PKG_SIZE;
 	                   		if (k > len) {
 	                   			k = len;
 	                   		}
	                		 // Once abort is set this loop stops, and each remaining batch sends a
	                		 // partial or empty map, because the outer loop still runs up to len.
	                		 for (j=i; j<k && !abort; j++) {
			                        ApplicationsStatus appInfo = mAppList.get(j);
			                        // A null label for a package that is no longer installed is
			                        // stored as null, which bulkUpdateLabels skips.
			                        map.put(appInfo.pkgName, loadLabel(appInfo.pkgName));

	                		 }
	                		 Message msg = mHandler.obtainMessage(REFRESH_LABELS);
	                		 msg.obj = map;
	                		 mHandler.sendMessage(msg);
	                	 }
		                 
	                	 // All icons go into one map, filled from the end of the list back to the
	                	 // start.
	                	 Map<String, Drawable> map = new HashMap<String, Drawable>();

			             for (i = imax-1; i >= 0; i--) {
		                 	//If list has updated, then break
		                  	if (abort) {
		                  		return;
		                  	}	             

		                  	ApplicationsStatus appInfo = mAppList.get(i);
		                   map.put(appInfo.pkgName, loadIcon(appInfo.pkgName));
		               }

		             //Send the final set of icons
		             Message msg = mHandler.obtainMessage(REFRESH_ICONS);
		             msg.obj = map;
		             mHandler.sendMessage(msg);
		             Message doneMsg = mHandler.obtainMessage(REFRESH_DONE);
		             mHandler.sendMessage(doneMsg);
		    		// This status read fills in the rows on a load where misStarted may still be
		    		// false, so onResume started no StatusUpdateThread.
		    		ApplicationStatusDB db=ApplicationStatusDB.getAppdb(getActivity());
		    		Map<String, CApplicationsStatus> appinfomap=db.getStatusRecord();
		    		db.closeDb();
	        		Message infomsg = mHandler.obtainMessage(REFRESH_STATUS);
	        		infomsg.obj = appinfomap;
	        		mHandler.sendMessage(infomsg);
		    		Message sortMsg = mHandler.obtainMessage(SORT_LIST);
		    		mHandler.sendMessage(sortMsg);
		    		// Set from this worker thread; the next onResume on the main thread reads it
		    		// to decide whether to refresh statuses.
		    		misStarted = true;
	    			 return;
	                 }
	    		 }
	             // Reached only when the list is null or empty.
	             Log.w(DynamicPrivacyTag, "Empty or null application list");
	    	}
	    }	

	 }
