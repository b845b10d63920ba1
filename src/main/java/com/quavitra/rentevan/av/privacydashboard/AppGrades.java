/*
 * Shows the device's non-system apps, other than this one, with each app's scan status, rank,
 * label and icon, and sends taps to a scan, an uninstall prompt or a details screen. onCreate
 * builds the adapter from package names only. onStart registers the receivers and posts
 * INIT_PKG_INFO, which reconciles the list and starts ResourceLoaderThread. That thread posts
 * labels in batches, then icons, REFRESH_DONE, the stored statuses and a sort, all as messages to
 * mHandler, so the adapter's list changes only on the main thread. Receivers become ADD_PKG_START,
 * REMOVE_PKG or UPDATE_STATUS messages through updatePackageList, and onStop aborts both threads,
 * drops queued messages and unregisters the receivers.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevan.baseproject.customtypes.CApplicationsStatus;
import com.rentevan.baseproject.db.ApplicationStatusDB;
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

public class AppGrades extends ListActivity implements DialogInterface.OnCancelListener, AdapterView.OnItemClickListener{

	private static final String PrivacyMeterTag="PrivayMeterList";
	/**
	 * Bundle key under which each package-carrying message stores its package name; handleMessage
	 * reads it back before dispatching.
	 */
	private static final String PKG_NAME="p";
	
	/**
	 * Message ids for mHandler, one per load or update step; clearMessagesInHandler removes each
	 * of the ten in onStop, so none outlives a stop.
	 */
	private static final int HANDLER_MESSAGE_BASE=0;
	private static final int INIT_PKG_INFO=HANDLER_MESSAGE_BASE+1;
	private static final int REMOVE_PKG=HANDLER_MESSAGE_BASE+2;
	private static final int ADD_PKG_START=HANDLER_MESSAGE_BASE+3;
	
	private static final int REFRESH_LABELS=HANDLER_MESSAGE_BASE+4;
	private static final int REFRESH_DONE=HANDLER_MESSAGE_BASE+5;
	private static final int NEXT_LOAD_STEP=HANDLER_MESSAGE_BASE+6;
	private static final int REFRESH_ICONS=HANDLER_MESSAGE_BASE+7;
	private static final int SORT_LIST=HANDLER_MESSAGE_BASE+8;
	private static final int REFRESH_STATUS=HANDLER_MESSAGE_BASE+9;
	private static final int UPDATE_STATUS=HANDLER_MESSAGE_BASE+10;
	
	private static final int DLG_BASE = 0;
	/**
	 * Only dialog id onCreateDialog builds; it is shown in onCreate and dismissed by initListView.
	 */
	private static final int DLG_LOADING = DLG_BASE+1;

	/**
	 * True until initListView first attaches the adapter; once false, INIT_PKG_INFO reconciles the
	 * adapter against PackageManager.
	 */
	private boolean mJustCreated=true;
	/**
	 * Set by REFRESH_DONE after the loader thread has posted labels and icons; it keeps
	 * NEXT_LOAD_STEP from starting another loader and lets getView attach scan-button listeners.
	 */
	private boolean mLoadLabelsFinished=false;

	private LayoutInflater mInflater;
	
	//set once the initial load has run, so onResume can refresh the statuses
	private boolean misStarted=false;
	
	private AppInfoAdapter mAppInfoAdapter;
    private ListView mListView;
    private PackageIntentReceiver mReceiver;
    private UpdateReceiver mUpdateReceiver;
    /**
     * Replaced on each initResourceThread call; onStop only sets its abort flag, it does not wait
     * for it to end.
     */
    private ResourceLoaderThread mResourceThread;
    private PackageManager mPm;
    private StatusUpdateThread mStatusThread;
    

    /**
     * Static and loaded from system resources, so every row without a loaded icon shows the same
     * drawable.
     */
    private static Drawable mDefaultAppIcon;
    
	// A handler to process messages posted on our thread
    private Handler mHandler = new Handler() {
		
    	@Override
		public void handleMessage(Message msg) {

            // Message.getData creates an empty Bundle when none was set, so for empty messages
            // pkgName simply stays null.
            Bundle mData = msg.getData();
            String pkgName = null;
            if (mData != null){
            	pkgName=mData.getString(PKG_NAME);
            }
    		switch(msg.what){
    		case INIT_PKG_INFO:{
    			//First we check if this is the first time we are getting this list
    			//or this is a change to the package list
    			if (!mJustCreated){
    				List<ApplicationInfo> newList=getInstalledApps();
    				updateAppList(newList);
    			}
    			// Whether or not the list changed, the next step decides if the resource loader
    			// still has to run.
    			mHandler.sendEmptyMessage(NEXT_LOAD_STEP);
    			break;

    		}
    		case REMOVE_PKG:{
    			if (pkgName==null){
			    	Log.w(PrivacyMeterTag, "Ignoring message:REMOVE_PKG for null pkgName");
			    	break;
    			}
				// removeFromList takes a list, so the single package is wrapped.
				List<String> pkgList=new ArrayList<String>();
				pkgList.add(pkgName);
				mAppInfoAdapter.removeFromList(pkgList);
    			break;
    		}
    		case ADD_PKG_START:{
    			
    			// Set before the null check, so any add message, even an ignored one, lets
    			// onResume start the status refresh.
    			misStarted=true;
    			if (pkgName==null){
			    	Log.w(PrivacyMeterTag, "Ignoring message:ADD_PKG_START for null pkgName");
			    	break;
    			}
    		    if(mAppInfoAdapter != null){
		    		//We don't process packages that are not valid
    		    	try{
		    			// Rechecks the package before adding it, so an add queued for a package
		    			// that has since gone is dropped; a NameNotFoundException ends the case
		    			// the same way.
		    			if (mPm.getApplicationInfo(pkgName, 0)==null){
		    				break;
		    			}
		    		}
		    		catch(PackageManager.NameNotFoundException nnfex){
			    		Log.w(PrivacyMeterTag, "Couldnt find application info for:"+pkgName);
			    		break;
			    	}
    		    	ApplicationsStatus appInfo=new ApplicationsStatus(pkgName);
    		    	// Label and icon for this one package are loaded right here on the main thread
    		    	// rather than by ResourceLoaderThread.
    		    	appInfo.appName=loadLabel(pkgName).toString();
		    		appInfo.appIcon=loadIcon(pkgName);
		    		mAppInfoAdapter.mApplist.add(appInfo);
			    	//make sure the list is sorted
			    	mAppInfoAdapter.sort();
			    	// Recording the name in pkgmap makes the next updateAppList count it as
			    	// existing instead of queuing another add.
			    	mAppInfoAdapter.pkgmap.put(pkgName, pkgName);
		    	}
    		    break;
    		}
    		
    		case REFRESH_LABELS:{
    			// msg.obj carries one batch of at most MSG_PKG_SIZE labels keyed by package name;
    			// batches arrive in list order.
    			Map<String,CharSequence> labelMap = (Map<String,CharSequence>)msg.obj;
    			if (labelMap != null){
    				mAppInfoAdapter.bulkUpdateLabels(labelMap);
    			}
    			break;
    		}

    		case REFRESH_DONE:{
    			// From here on NEXT_LOAD_STEP does nothing and getView wires the scan buttons.
    			mLoadLabelsFinished=true;
    			mHandler.sendEmptyMessage(NEXT_LOAD_STEP);
    			break;
    		}
    		
    		case NEXT_LOAD_STEP:{
    			// Only the first pass through here starts a loader; after REFRESH_DONE, restarts
    			// of the activity skip reloading labels and icons.
    			if (!mLoadLabelsFinished){
        			initResourceThread();
        		}
    			break;
    		}
    		
    		case REFRESH_ICONS:
    		{
    			Map<String ,Drawable> iconMap=(Map<String ,Drawable>)msg.obj;
    			if (iconMap != null){
    				mAppInfoAdapter.bulkUpdateIcons(iconMap);
    			}
    			break;
    		}
    		
    		case SORT_LIST:
    		{
    			if (mAppInfoAdapter != null){
    				mAppInfoAdapter.sort();
    			}
    			break;
    		}
    		
    		case REFRESH_STATUS:
    		{
    			// The map comes from either ResourceLoaderThread or StatusUpdateThread; each is
    			// usually followed by a SORT_LIST message as well.
    			Map<String,CApplicationsStatus> statusmap=(Map<String ,CApplicationsStatus>)msg.obj;
    			if (statusmap != null){
    				mAppInfoAdapter.bulkUpdateStatus(statusmap);
    			}
    			mAppInfoAdapter.sort();
    			break;
    		}
    		
    		case UPDATE_STATUS:
    		{
    			if (pkgName==null){
			    	Log.w(PrivacyMeterTag, "Ignoring message:REMOVE_PKG for null pkgName");
			    	break;
    			}
    			// One record is read synchronously on the main thread and the database is closed
    			// before the row is merged.
    			ApplicationStatusDB db=ApplicationStatusDB.getAppdb(AppGrades.this);
		    	CApplicationsStatus status=db.getStatusRecord(pkgName);
		    	db.closeDb();
		    	if(status!=null){
		    		// Merging through refresh keeps existing fields where the record has nulls or
		    		// the default rank.
		    		ApplicationsStatus app=ApplicationsStatus.convertTo(status, pkgName);
					mAppInfoAdapter.bulkUpdateStatus(app);
		    	}
    			break;
    		}
    		
    		
    		}
    	}
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.privacydashboard_privacymeter);
        mPm=getPackageManager();
        
        mInflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The spinner covers the synchronous package query below; initListView dismisses it, and
        // cancelling it finishes the activity through onCancel.
        showLoadingMsg();
        mDefaultAppIcon =Resources.getSystem()
        .getDrawable(android.R.drawable.sym_def_app_icon);
        
        //Initialize all our structures
        List<ApplicationInfo> appList=getInstalledApps();
        // Rows start with package names only; labels, icons and statuses are filled in later by
        // messages.
        mAppInfoAdapter = new AppInfoAdapter(appList);
        
        ListView lv=(ListView)findViewById(android.R.id.list);
        mReceiver=new PackageIntentReceiver();
        mUpdateReceiver=new UpdateReceiver();
        lv.setOnItemClickListener(this);
		lv.setSaveEnabled(true);
		lv.setItemsCanFocus(false);
		// Rows are separated by a one-pixel white line.
		ColorDrawable d = new ColorDrawable(Color.WHITE);
		lv.setDivider(d);
		lv.setDividerHeight(1);
		lv.setFocusable(false);
		mListView = lv;
        // Start initialzation process
        initListView();
    }

    @Override
    public void onStart(){
    	super.onStart();
    	// Registered here and unregistered in onStop, so broadcasts are handled only while the
    	// activity is started.
    	mReceiver.registerReceiver();
    	mUpdateReceiver.registerReceiver();
    	// Sent as a message so the reconciliation and loader start run after onStart returns, in
    	// order with any other queued messages.
    	sendMessageToHandler(INIT_PKG_INFO);
    }
    
    
    protected void onResume()
	{
		super.onResume();
		// The first load already posts statuses, so the separate status thread only runs on
		// resumes after it has been marked started.
		if (misStarted){
			initStatusThread();
		}
		
	}
	
	protected void onPause()
	{
		super.onPause();
		
	}
	
	public void onStop(){
    	super.onStop();
    	// Threads check their abort flags between steps; messages they already posted are dropped
    	// by clearMessagesInHandler below.
    	if (mResourceThread != null){
			mResourceThread.setAbort();
		}
    	if (mStatusThread != null){
    		mStatusThread.setAbort();
    	}
    	clearMessagesInHandler();
    	// unregisterReceiver removes every filter a receiver was registered with, including both
    	// filters PackageIntentReceiver uses.
    	unregisterReceiver(mReceiver);
    	unregisterReceiver(mUpdateReceiver);
    }
    
    /**
     * Reads the 'status' column for the package through a short-lived database handle; onItemClick
     * compares it with the row's cached status.
     */
    public String getStatus(String mPackage){
		String mStat=null;
		ApplicationStatusDB db=ApplicationStatusDB.getAppdb(this);
		mStat= db.getStatusRecord("status", mPackage);
		db.closeDb();
		return mStat;
	}
    
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
    	
         // Consuming the menu key stops it from reaching the default handling, so no options menu
         // opens.
         if(keyCode == KeyEvent.KEYCODE_MENU)
         {
        	return true;
         }
         return super.onKeyDown(keyCode, msg);
    }
    
	public void onCancel(DialogInterface dialog) {
		// Cancelling the loading dialog leaves the screen entirely.
		finish();
	}
    
    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;

        // Any id other than DLG_LOADING yields null.
        switch(id) {
            case DLG_LOADING: {
                ProgressDialog d = new ProgressDialog(this);
                d.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                d.setMessage("Loading...");
                d.setIndeterminate(true);
                d.setOnCancelListener(this);
                dialog = d;
                break;
            }
            default:
                dialog = null;
                break;
        }
        return dialog;
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    
    /**
     * Helper method to dynamically read installed apps dynamically
     * @return the list of all user applications on the device.
     */
    List<ApplicationInfo> getInstalledApps() {
        // GET_UNINSTALLED_PACKAGES also returns packages uninstalled with their data directory
        // kept, so these are filtered like any other entry below.
        List<ApplicationInfo> installedAppList = mPm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        List<ApplicationInfo> appList =null;
        if (installedAppList == null){
        	appList=new ArrayList<ApplicationInfo>();
        }
        else {
        	appList = new ArrayList<ApplicationInfo>();
			for (ApplicationInfo appInfo : installedAppList) {
				boolean flag=false;
				//avoid our own package
				if (!appInfo.packageName.equalsIgnoreCase(getPackageName())){
					//Avoid System packages and services
					flag=(appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
					if(flag)
						appList.add(appInfo);
				}
			}

        }
        return appList;
    }
    
    /**
     * Returns null when the package can no longer be found; refreshIcon ignores null, so the row
     * keeps its old or default icon.
     */
    private Drawable loadIcon(String pkgName){
    	Drawable icon=null;
    	try{
    		ApplicationInfo info=mPm.getApplicationInfo(pkgName, 0);
    		icon=info.loadIcon(mPm);
    	}
    	catch(PackageManager.NameNotFoundException nofex){
    		
    	}
    	return icon;
    }
    
    /**
     * Returns null for a missing package; refreshLabel ignores null and the row keeps showing the
     * package name.
     */
    private CharSequence loadLabel(String pkgName){
    	CharSequence label=null;
    	try{
    		ApplicationInfo info=mPm.getApplicationInfo(pkgName, 0);
    		label=info.loadLabel(mPm);
    	}
    	catch(PackageManager.NameNotFoundException nofex){
    		
    	}
    	return label;
    }
    
    private void initListView(){
    	
    	// Runs its body once; later calls do nothing.
    	if (mJustCreated){
    		mJustCreated=false;
    		mListView.setAdapter(mAppInfoAdapter);
    		dismissLoadingMsg();
    	}
    }
    
    private void showLoadingMsg(){
    	showDialog(DLG_LOADING);
    }
    
    private void dismissLoadingMsg(){
    	dismissDialog(DLG_LOADING);
    }
    
    /**
     * Compares the fresh PackageManager list with pkgmap. For example, with rows {a, b} and
     * installed {b, c}: c is not in pkgmap, so an ADD_PKG_START is queued and c is removed from
     * newList; b is kept in existingList; a is missing from existingList and is removed from the
     * adapter. Returns true when any add or removal was triggered.
     */
    private boolean updateAppList(List<ApplicationInfo> newList){
    	boolean mChanged=false;
    	
    	if (newList != null) {
    		Set<String> existingList=new HashSet<String>();
    		//First detect newly added packages and queue them to be added
    		int count=newList.size();

    		// Walking from the end means newList.remove(i) never shifts an index still to be
    		// visited.
    		for(int i= count-1;i>=0;--i){
				ApplicationInfo appInfo=newList.get(i);
				String pkgName=appInfo.packageName;
				String pkg=null;
				if ((mAppInfoAdapter != null) 
						&& (mAppInfoAdapter.pkgmap != null)){
					pkg=mAppInfoAdapter.pkgmap.get(pkgName);
					if (pkg!= null){
						existingList.add(pkgName);
					}
					else{
						// Adds are deferred through a message, where ADD_PKG_START rechecks the
						// package and loads its label and icon.
						updatePackageList(Intent.ACTION_PACKAGE_ADDED, pkgName);
						newList.remove(i);
						mChanged=true;
					}
					
				}
				else{
					updatePackageList(Intent.ACTION_PACKAGE_ADDED, pkgName);
					newList.remove(i);
					mChanged=true;
				}
    		}
    		//Now detect any packages that were possibly "stale" and needs to be removed
    		List<String> deletedList=null;
			if ((mAppInfoAdapter != null) 
					&& (mAppInfoAdapter.pkgmap != null)){
				// Stale names are only collected while iterating the key set and removed
				// afterwards, since removing from pkgmap during this loop would break the
				// iteration.
				Set<String> staleList=mAppInfoAdapter.pkgmap.keySet();
				for(String pkgName:staleList){
					if (!existingList.contains(pkgName)){
						if(deletedList == null){
							deletedList=new ArrayList<String>();
						}
						deletedList.add(pkgName);
						mChanged=true;
					}
				}
			}	
			if (deletedList != null){
				//adjust the list
				mAppInfoAdapter.removeFromList(deletedList);
			}
    	}
    	
    	return mChanged;
    }
    
    /**
     * Maps an action string to the matching message carrying the package name; any other action
     * sends nothing.
     */
    private void updatePackageList(String actionStr, String pkgName){
    	//Turn the action into the matching handler message for this package
		if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(actionStr)){
			Bundle data=new Bundle();
			data.putString(PKG_NAME, pkgName);
			sendMessageToHandler(ADD_PKG_START, data);
		}
		else if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(actionStr)){
			Bundle data=new Bundle();
			data.putString(PKG_NAME, pkgName);
			sendMessageToHandler(REMOVE_PKG, data);
		}
		else if("rentevan_scanning_update_action".equalsIgnoreCase(actionStr)){
			Bundle data=new Bundle();
			data.putString(PKG_NAME, pkgName);
			sendMessageToHandler(UPDATE_STATUS, data);
		}
		
    }
    
	private void clearMessagesInHandler(){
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
     * The Bundle is the message's data, read back in handleMessage under PKG_NAME.
     */
    private void sendMessageToHandler(int msgId, Bundle data){
		Message msg = mHandler.obtainMessage(msgId);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
    
    private void sendMessageToHandler(int msgId){
    	mHandler.sendEmptyMessage(msgId);
    }

    private void initResourceThread(){
    	// A running loader is told to stop; it keeps its own list copy and may still post messages
    	// already underway.
    	if ((mResourceThread != null)
    			&& (mResourceThread.isAlive())){
			mResourceThread.setAbort();
			
		}
    	mResourceThread= new ResourceLoaderThread();
    	// The loader gets a copy, so rows added or removed on the main thread while it runs don't
    	// change the list it walks; with no rows no thread starts and REFRESH_DONE is not posted.
    	List<ApplicationsStatus> appList=mAppInfoAdapter.getBaseAppList();
    	if (appList != null && appList.size()>0)
			mResourceThread.loadAllResources(new ArrayList<ApplicationsStatus>(appList));
    }
    
    private void initStatusThread(){
    	// Each call starts a fresh thread; a still-running one is only flagged to abort.
    	if ((mStatusThread != null)
    			&& (mStatusThread.isAlive())){
			mStatusThread.setAbort();
		}
		mStatusThread=new StatusUpdateThread();
		mStatusThread.start();
    }

   /**
    * Holds the rows in mApplist and a name set in pkgmap; every mutation runs on the main thread
    * through mHandler or click callbacks, and each one that changes rows calls
    * notifyDataSetChanged.
    */
   class AppInfoAdapter extends BaseAdapter {

	   /**
	    * View types reported to ListView; a row's type comes from its status string and whether it
	    * has a date.
	    */
	   private static final int TYPE_SCANED=0;
	   private static final int TYPE_REMOVE=1;
	   private static final int TYPE_NEVER_SCAN=2;
	   private static final int TYPE_IN_PROCESSING=3;
	   private static final int TYPE_IN_PROCESSING_LASTSCANNED=4;
	   private static final int TYPE_IN_QUEUE=5;
	   private static final int TYPE_IN_QUEUE_LASTSCANNED=6;
	   private static final int TYPE_MAX_COUNT = TYPE_IN_QUEUE_LASTSCANNED+1;
	   
        // An aggregation of all the labels in a list container.
        public List<ApplicationsStatus> mApplist=new ArrayList<ApplicationsStatus>();
        // Package name list used to detect add/delete events
        public Map<String, String> pkgmap=new HashMap<String,String>();
        
        /**
         * Rows start with only the package name; both the row list and pkgmap are filled from the
         * same apps.
         */
        public AppInfoAdapter(List<ApplicationInfo> list) {
            for (ApplicationInfo appInfo : list) {
            	
            	ApplicationsStatus appinfo=new ApplicationsStatus(appInfo.packageName);
            	mApplist.add(appinfo);
            	pkgmap.put(appInfo.packageName, appInfo.packageName);
            }
        }

        public void bulkUpdateLabels(Map<String,CharSequence> map){
        	if (map != null){
        		//Now we have the cache and the map that need to be updated
        		//Its time to cycle thru our list that is up to date and set each item correctly
        		boolean changed=false;
        		// Only rows whose package appears in the batch are touched; a batch with no
        		// matches causes no redraw.
        		for(ApplicationsStatus appinfo:mApplist){
        			if (appinfo != null){
        				CharSequence label=map.get(appinfo.pkgName);
        				if (label != null){
        					appinfo.refreshLabel(label.toString());
        					changed=true;
        				}
        			}
        		}
        		if (changed){
        			notifyDataSetChanged();
        		}
        	}
        }
        
        public void bulkUpdateStatus(Map<String,CApplicationsStatus> list){
        	if (list != null){
        		//Now we have the cache and the map that need to be updated
        		//Its time to cycle thru our list that is up to date and set each item correctly
        		boolean changed=false;
        		// Each stored record is converted and merged into the existing row, so labels and
        		// icons already loaded are kept.
        		for(ApplicationsStatus appinfo:mApplist){
        			if (appinfo != null){
        				CApplicationsStatus status = list.get(appinfo.pkgName);
        				if (status != null){
        					ApplicationsStatus app=ApplicationsStatus.convertTo(status, appinfo.pkgName);
        					appinfo.refresh(app);
        					changed=true;
        				}
        			}
        		}
        		if (changed){
        			notifyDataSetChanged();
        		}
        	}
        }
        
        public void bulkUpdateStatus(ApplicationsStatus status){
        	if (status != null){
        		//Find the matching package in our list and update it
        		boolean changed=false;
        		// Matches on package name without case and updates only the first matching row.
        		for(ApplicationsStatus appinfo:mApplist){
        			if ((appinfo != null) 
        					&& status.pkgName.equalsIgnoreCase(appinfo.pkgName)){
        				appinfo.refresh(status);
    					changed=true;
    					break;
        			}
        		}
        		if (changed){
        			notifyDataSetChanged();
        		}
        	}
        }
        
        public void bulkUpdateIcons(Map<String,Drawable> icons){
        	if (icons != null){
        		//Now we have the cache and the map that need to be updated
        		//Its time to cycle thru our list that is up to date and set each item correctly
        		boolean changed=false;
        		// changed is set for every non-null row, so any call with a map redraws, even when
        		// some icons are null.
        		for(ApplicationsStatus appinfo:mApplist){
        			if (appinfo != null){
        				Drawable icon=icons.get(appinfo.pkgName);
    					appinfo.refreshIcon(icon);
    					changed=true;
        			}
        		}
        		if (changed){
        			notifyDataSetChanged();
        		}
        	}
        }
        
        public List<ApplicationsStatus> getBaseAppList(){
        	return mApplist;
        }
        
        /**
         * Sorting also redraws, since row positions may have moved.
         */
        public void sort(){
        	if (mApplist != null){
        		sortList(mApplist);
        		notifyDataSetChanged();
        	}
        }
        
        /**
         * Orders by label, or by package name for rows without a label yet, ignoring case; until
         * labels arrive rows sort by package name.
         */
        public void sortList(List<ApplicationsStatus> list) {
	    	Collections.sort(list, new Comparator<ApplicationsStatus>() {
	    		
	    		public int compare(ApplicationsStatus object1, ApplicationsStatus object2) {
	    			int result = -1;
	    			
	    			if (object1 != null && object2 != null){
	    				String name1 = object1.appName==null?object1.pkgName:object1.appName.toString();
	    				String name2 = object2.appName==null?object2.pkgName:object2.appName.toString();
	    				if (name1 != null && name2 != null) {
	    					result = name1.compareToIgnoreCase(name2);
	    				}
	    			}
	    			return result;
	    		}
	    	});
        }

        public int getCount() {
            return mApplist.size();
        }
        
        /**
         * Seven types, from TYPE_SCANED through TYPE_IN_QUEUE_LASTSCANNED.
         */
        public int getViewTypeCount(){
        	return TYPE_MAX_COUNT;
        }
        
        /**
         * The status string is compared, ignoring case, with localized resource strings. A null or
         * unknown status gives TYPE_NEVER_SCAN; the processing and queue states split on whether a
         * date is set, e.g. queued with a date gives TYPE_IN_QUEUE_LASTSCANNED.
         */
        public int getItemViewType(int position){
        	int type=TYPE_NEVER_SCAN;
        	if (null == mApplist){
        		return type;
        	}
        	ApplicationsStatus status=mApplist.get(position);
        	if ((null == status) || (status.getStatus() == null)){
        		return type;
        	}
        	if (status.getStatus().compareToIgnoreCase(getString(R.string.s_safe)) == 0){
        		type=TYPE_SCANED;
        	}
        	else if (status.getStatus().compareToIgnoreCase(getString(R.string.s_malicious)) == 0){
        		type=TYPE_REMOVE;
        	}
        	else if ((status.getStatus().compareToIgnoreCase(getString(R.string.s_processing)) == 0) 
        			&& status.getDate() == null){
        		type=TYPE_IN_PROCESSING;
        	}
        	else if ((status.getStatus().compareToIgnoreCase(getString(R.string.s_processing)) == 0) 
        			&& status.getDate() != null){
        		type=TYPE_IN_PROCESSING_LASTSCANNED;
        	}
        	else if ((status.getStatus().compareToIgnoreCase(getString(R.string.s_queue)) == 0) 
        			&& status.getDate() == null){
        		type=TYPE_IN_QUEUE;
        	}
        	else if ((status.getStatus().compareToIgnoreCase(getString(R.string.s_queue)) == 0) 
        			&& status.getDate() != null){
        		type=TYPE_IN_QUEUE_LASTSCANNED;
        	}
        	return type;
        }
        
        /**
         * Returns null only when the list is empty.
         */
        public ApplicationsStatus getItem(int position) {
			ApplicationsStatus mApplicationsStatus=null;
			if(mApplist!=null && mApplist.size()!=0){
	        	mApplicationsStatus=mApplist.get(position);
	        }
			return mApplicationsStatus;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one row: the type picks colors, visibility and button text, then label, icon,
         * status, date and rank are set.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
        	
            AppViewHolder holder;
            //handle when items are removed
            if (position >= mApplist.size()){
            	return null;
            }
            int type=getItemViewType(position);
            
        	ApplicationsStatus appinfo = mApplist.get(position);

            if (appinfo == null){
                return null;
            }

            // When convertView is not null, we can reuse it directly, there is no need
            // to reinflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                // Inflated without a parent, so layout params come from ListView when the row is
                // attached.
                convertView = mInflater.inflate(R.layout.privacydashboard_privacymeter_listitem, null);

                // Creates a ViewHolder and store references to the children views
                // we want to bind data to.
                holder = new AppViewHolder();
                holder.appName = (TextView) convertView.findViewById(R.id.privacydashboard_app_title);
                holder.appIcon = (ImageView) convertView.findViewById(R.id.privacydashboard_app_icon);
                holder.app_rank_alphabest = (PrivacyRankingProgressBar) convertView.findViewById(R.id.privacydashboard_app_rank_alphabet);				
				holder.app_rank_bars = (PrivacyRankingProgressBar) convertView.findViewById(R.id.privacydashboard_app_rank_bar);
                holder.app_status = (TextView) convertView.findViewById(R.id.privacydashboard_app_status);
    		    holder.app_date = (TextView) convertView.findViewById(R.id.privacydashboard_app_date);
    		    holder.app_lastScan=(TextView) convertView.findViewById(R.id.privacydashboard_app_lastscan);
    		    holder.app_scanButton=(Button) convertView.findViewById(R.id.privacydashboard_scan_now);
              
                holder.app_date.setTextColor(Color.WHITE);
                holder.appName.setTextColor(Color.WHITE);
                holder.app_status.setTextColor(Color.WHITE);
                holder.app_lastScan.setTextColor(Color.WHITE);
                // Multiplies a gray filter onto the button's background drawable.
                holder.app_scanButton.getBackground().setColorFilter(0xFF9C9C9C, PorterDuff.Mode.MULTIPLY);

                //add the holder to the view
                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (AppViewHolder) convertView.getTag();
            }

            // ListView recycles rows per view type, so a reused convertView always had this same
            // type and each branch only sets what it needs.
            switch(type){
            case TYPE_SCANED:
	                holder.app_status.setTextColor(getResources().getColor(R.color.sky_blue));
	                holder.app_lastScan.setVisibility(View.VISIBLE);
	                holder.app_date.setVisibility(View.VISIBLE);
	                holder.app_scanButton.setText(" " + getString(R.string.s_re_scan)+"  ");
                break;
            case TYPE_REMOVE:
            		holder.app_scanButton.setText(getString(R.string.mis_text65));
            		holder.app_scanButton.setTypeface(Typeface.DEFAULT_BOLD);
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
	                holder.app_scanButton.setText(" " + getString(R.string.s_re_scan)+"  ");
            	    break;
            case TYPE_IN_PROCESSING_LASTSCANNED:
	                holder.app_rank_alphabest.setVisibility(View.INVISIBLE);
        	 		holder.app_rank_bars.setVisibility(View.INVISIBLE);
                	holder.app_status.setTextColor(Color.GREEN);
	                holder.app_lastScan.setVisibility(View.VISIBLE);
	                holder.app_date.setVisibility(View.VISIBLE);
	                holder.app_scanButton.setText(" " + getString(R.string.s_re_scan)+"  ");
	        	    break;
            case TYPE_IN_QUEUE:
                    holder.app_rank_alphabest.setVisibility(View.INVISIBLE);
        	 		holder.app_rank_bars.setVisibility(View.INVISIBLE);
                	holder.app_status.setTextColor(Color.GREEN);
	                holder.app_lastScan.setVisibility(View.INVISIBLE);
	                holder.app_date.setVisibility(View.INVISIBLE);
	                holder.app_scanButton.setText(" " + getString(R.string.s_re_scan)+"  ");
            	    break;
            case TYPE_IN_QUEUE_LASTSCANNED:
	                holder.app_rank_alphabest.setVisibility(View.INVISIBLE);
        	 		holder.app_rank_bars.setVisibility(View.INVISIBLE);
            		holder.app_status.setTextColor(Color.GREEN);
	                holder.app_lastScan.setVisibility(View.VISIBLE);
	                holder.app_date.setVisibility(View.VISIBLE);
	                holder.app_scanButton.setText(" " + getString(R.string.s_re_scan)+"  ");
	        	    break;
            }
            
            
            // Buttons get a listener only after labels and icons have loaded; a new listener
            // captures this bind's type and position.
            if (mLoadLabelsFinished){
				ClickListener l= new ClickListener();
				l.settype(type);
				l.setposition(position);
				holder.app_scanButton.setOnClickListener(l);
	        }
            //Fall back to the package name and default icon until they are loaded
        	String name = appinfo.appName;
        	if(null == name)
	            name = appinfo.pkgName;
	        Drawable icon = appinfo.appIcon;
	        if(null == icon) {
	            icon = mDefaultAppIcon;
	        }
	        // Set the text in the layout element.
            holder.appName.setText(name);
            holder.appIcon.setImageDrawable(icon);
            holder.app_status.setText(appinfo.status);
            holder.app_date.setText(appinfo.date);
            holder.app_rank_bars.setRankingbars(appinfo.rank);
            holder.app_rank_alphabest.setRanking(appinfo.rank);
            
           
            return convertView;
        }
        
        /**
         * Acts on a row's scan button with the type and position it was bound with.
         */
        private class ClickListener implements View.OnClickListener{
			public int position;
			public int type;
			
			public void settype(int type){
				this.type=type;
			}
			public void setposition(int pos){
				this.position=pos;
			}
			public void onClick(View v) {
				// Rows still in processing or queued only get a wait message.
				if(type==TYPE_IN_PROCESSING || type==TYPE_IN_PROCESSING_LASTSCANNED 
						|| type==TYPE_IN_QUEUE || type==TYPE_IN_QUEUE_LASTSCANNED){
					Toast.makeText(AppGrades.this, getString(R.string.s_wait_msg), Toast.LENGTH_SHORT).show();
				}else if(type==TYPE_REMOVE){
					if(mApplist!=null && mApplist.size()!=0){
						ApplicationsStatus appInfo=mApplist.get(position);
						if(appInfo!=null){
							// Opens the system uninstall prompt for the package through
							// ACTION_DELETE with a package: URI.
							Uri packageURI = Uri.parse("package:"+appInfo.getPackage());
							Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
							startActivity(uninstallIntent);
						}
					}
				}else{
					ApplicationsStatus appInfo = mApplist.get(position);
					if(appInfo!=null){
						// Every other type, including never scanned and scanned, asks
						// ApplicationScanningService to scan this package.
						Intent i=new Intent(AppGrades.this,ApplicationScanningService.class);
						i.putExtra("package", appInfo.pkgName);
						startService(i);
						}
				}
			}
			
		}

        
       
        /**
         * Removes the first row whose package name matches without case, and its pkgmap entry by
         * the exact name; breaking right after the removal keeps the cached size from being used
         * against the shorter list.
         */
        private void removePkgBase(String pkgName){
    		ApplicationsStatus existingapp=null;
    		//Go thru our list of applications and remove the one we want to update
    		int imax=mApplist.size();
    		for(int i=0;i<imax;i++){
    			existingapp=mApplist.get(i);
    			if (existingapp.pkgName.equalsIgnoreCase(pkgName)){
    				mApplist.remove(i);
    			    if (pkgmap.containsKey(pkgName)){
    			    	pkgmap.remove(pkgName);
    			    }
    			    break;
    			}
    		}
    	}
        
        /**
         * Redraws once after all names are processed, whether or not any matched.
         */
        public void removeFromList(List<String> pkgNames){
    		if (pkgNames != null && pkgNames.size()>0){
    			boolean removed=false;
    			for(String pkg:pkgNames){
    				removePkgBase(pkg);
    				removed=true;
    			}
    			if (removed){
    				notifyDataSetChanged();
    			}
    		}
    	}
        
    }

    /**
     * Caches a row's child views in the view's tag so recycled rows skip findViewById.
     */
    static class AppViewHolder {
        TextView appName;
        ImageView appIcon;
        TextView app_date;
        TextView app_lastScan;
        PrivacyRankingProgressBar app_rank_alphabest;
        PrivacyRankingProgressBar app_rank_bars;
        TextView app_status; 
        Button app_scanButton;
    }

    /**
     * One row's data: package, label, icon and the scan fields loaded from the status database.
     */
    private static class ApplicationsStatus{
    	public String appName;
    	public String pkgName;
    	private String status;
    	private String date;
    	private String malware;
    	private String advlink;
    	private String summary;
    	/**
    	 * DEFAULT_RANK means no rank was loaded; refresh never copies it over a real value.
    	 */
    	private int rank=ApplicationStatusDB.DEFAULT_RANK;
    	public Drawable appIcon;
    	
    	public ApplicationsStatus(String pkg){
    		this.pkgName=pkg;
    	}
    	
    	public String getPackage(){
    		return pkgName;
    	}
    	
    	public String getStatus(){
    		return status;
    	}
    	
    	public String getDate(){
    		return date;
    	}
    	
    	/**
    	 * Merges another entry field by field: null fields and a rank equal to DEFAULT_RANK leave
    	 * the current values, so a partial record can't wipe earlier data.
    	 */
    	public void refresh(ApplicationsStatus status){
    		if(status!=null){
    			if(status.status!=null){
    				this.status=status.status;
    			}
    			if(status.date!=null){
    				this.date=status.date;
    			}
    			if(status.malware!=null){
    				this.malware=status.malware;
    			}
    			if(status.advlink!=null){
    				this.advlink=status.advlink;
    			}
    			if(status.summary!=null){
    				this.summary=status.summary;
    			}
    			if(status.rank!=ApplicationStatusDB.DEFAULT_RANK){
    				this.rank=status.rank;
    			}
    			
    		}
    	}
    	
    	public void refreshIcon(Drawable icon){
    		if(icon!=null){
    			this.appIcon=icon;
    		}
    	}
    	
    	public void refreshLabel(String label){
    		if(label!=null){
    			
    			this.appName=label;

    		}
    	}
    	
    	/**
    	 * Copies status, date, malware, advlink and rank from a database record into a new entry
    	 * for the given package; summary is left unset.
    	 */
    	public static ApplicationsStatus convertTo(CApplicationsStatus status,String pkg){
    		ApplicationsStatus app=new ApplicationsStatus(pkg);
    		app.status=status.getStatus();
    		app.date=status.getDate();
    		app.malware=status.getMalware();
    		app.advlink=status.getAdvLink();
    		app.rank=status.getRank();
    		return app;
    	}
    }

    /**
     * Turns package add, remove and external-storage broadcasts into list messages through
     * updatePackageList.
     */
    private class PackageIntentReceiver extends BroadcastReceiver {

        void registerReceiver() {
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            // Package broadcasts carry a package: data URI, so the filter needs this scheme to
            // match them.
            filter.addDataScheme("package");
            AppGrades.this.registerReceiver(this, filter);
            // Register for events related to sdcard installation.
            IntentFilter sdFilter = new IntentFilter();
            sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
            sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
            // The external-storage broadcasts have no data URI, so they need a second filter
            // without the scheme.
            AppGrades.this.registerReceiver(this, sdFilter);
        }

        @Override public void onReceive(Context context, Intent intent) {

        	String actionStr= intent.getAction();
        	
               	if (Intent.ACTION_PACKAGE_ADDED.equals(actionStr) 
            		|| Intent.ACTION_PACKAGE_REMOVED.equals(actionStr)){
	              	Uri data = intent.getData();
	                // For a URI like package:com.example.app this yields com.example.app.
	                String pkgName=data.getEncodedSchemeSpecificPart();
	                updatePackageList(actionStr, pkgName);
	            }
           	else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(actionStr)
            		|| Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(actionStr)){
              		// PACKAGE_CHANGED passes the first filter but matches neither branch, so it is
              		// ignored.
              		String pkgList[]=intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
              		if (pkgList != null && pkgList.length != 0){
              			for(String pkgName:pkgList){
              				// The remove is queued before the add, so each listed row is dropped
              				// and then rebuilt if ADD_PKG_START still finds the package.
              				updatePackageList(Intent.ACTION_PACKAGE_REMOVED, pkgName);
              				updatePackageList(Intent.ACTION_PACKAGE_ADDED, pkgName);
              			}
              		}
            	}
        }
    }
    
    /**
     * Loads labels, icons and statuses off the main thread and hands each result to mHandler as a
     * message; it must be started through loadAllResources so mAppList is set first.
     */
    class ResourceLoaderThread extends Thread{
    	
    	volatile boolean abort=false;
    	List<ApplicationsStatus> mAppList;
    	/**
    	 * Labels are posted in batches of this many packages.
    	 */
    	static final int MSG_PKG_SIZE=8;
    	public void setAbort(){
    		abort=true;
    	}
    	
    	
    	void loadAllResources(List<ApplicationsStatus> appList){
    		mAppList=appList;
    		start();
    	}
    	
    	public void run() {
            
			if (mAppList == null || mAppList.size()<=0){
				Log.w(PrivacyMeterTag, "Empty or null application list");
				return;
			}
    		//First process the labels, because those might be needed first.
    		
			int imax = mAppList.size();
			// Batches cover indexes [i, end): with 20 rows, three REFRESH_LABELS messages are sent
			// for 0-7, 8-15 and 16-19, end being capped at count.
			int count = mAppList.size();
			int n = count / MSG_PKG_SIZE;
			if (count > (n * MSG_PKG_SIZE)) {
				n += 1;
			}
			int end = 0;
			for (int i = 0; i < count; i += MSG_PKG_SIZE) {
				Map<String, CharSequence> map = new HashMap<String, CharSequence>();
				end += MSG_PKG_SIZE;
				if (end > count)
					end = count;
				for (int j = i; j < end && !abort; ++j) {
					ApplicationsStatus appInfo = mAppList.get(j);
					map.put(appInfo.pkgName, loadLabel(appInfo.pkgName));
				}            	
				// Refresh the UI
				Message msg = mHandler.obtainMessage(REFRESH_LABELS);
				msg.obj = map;
				mHandler.sendMessage(msg);
			}
    		//Process all the icons
    		//Process from the bottom up
			Map<String, Drawable> map= new HashMap<String, Drawable>();
			// Icons go into one map posted as a single REFRESH_ICONS message; abort returns before
			// any of them or REFRESH_DONE is sent.
			for(int i=imax-1;i>=0;--i){
				if (abort)return;
				ApplicationsStatus appInfo = mAppList.get(i);
				map.put(appInfo.pkgName, loadIcon(appInfo.pkgName));
			}
			// Refresh the UI
			Message msg = mHandler.obtainMessage(REFRESH_ICONS);
			msg.obj = map;
			mHandler.sendMessage(msg);
			// REFRESH_DONE is queued after the icons, so the handler sets mLoadLabelsFinished only
			// once they are applied.
			Message doneMsg=mHandler.obtainMessage(REFRESH_DONE);
			mHandler.sendMessage(doneMsg);
			// Statuses are read after the label and icon work and posted with a following sort.
			ApplicationStatusDB db=ApplicationStatusDB.getAppdb(AppGrades.this);
			Map<String,CApplicationsStatus> appinfomap=db.getStatusRecord();
			db.closeDb();
			Message infomsg = mHandler.obtainMessage(REFRESH_STATUS);
			infomsg.obj = appinfomap;
			mHandler.sendMessage(infomsg);
			Message sortMsg=mHandler.obtainMessage(SORT_LIST);
			mHandler.sendMessage(sortMsg);
			misStarted=true;
    	}
    }
    
    
    
    /**
     * Rereads every stored status and posts it with a sort, checking abort before the read and
     * before each message.
     */
    class StatusUpdateThread extends Thread{
    	
    	volatile boolean abort=false;
    	
    	public void setAbort(){
    		abort=true;
    	}
    	
    	public void run(){
			if (!abort){
				ApplicationStatusDB db=ApplicationStatusDB.getAppdb(AppGrades.this);
	    		Map<String,CApplicationsStatus> appinfomap=db.getStatusRecord();
	    		db.closeDb();
	    		if (!abort)
	    		{
		    		Message infomsg = mHandler.obtainMessage(REFRESH_STATUS);
		    		infomsg.obj = appinfomap;
		    		mHandler.sendMessage(infomsg);
		    		if (!abort){
		    			Message sortMsg=mHandler.obtainMessage(SORT_LIST);
		    	        mHandler.sendMessage(sortMsg);
		    		}
	    		}
			}
    	}
    }
    
    /**
     * Turns the scan update broadcast into an UPDATE_STATUS message for the package named in its
     * extra.
     */
    private class UpdateReceiver extends BroadcastReceiver {

        void registerReceiver() {
            IntentFilter filter = new IntentFilter("rentevan_scanning_update_action");
            AppGrades.this.registerReceiver(this, filter);
        }

        @Override public void onReceive(Context context, Intent intent) {
        	String actionStr=intent.getAction();
        	if ("rentevan_scanning_update_action".equals(actionStr)){
        		// A missing extra gives null, which the UPDATE_STATUS case logs and ignores.
        		String pkgName=intent.getStringExtra("rentevan_scanning_update_package");
        		updatePackageList("rentevan_scanning_update_action", pkgName);
        	}
        }
    }

	/**
	 * Picks a details screen from the row's status and, for the s_safe status, its rank grade;
	 * modes and messages are passed through startintent.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		String status,title,pkg,advlink,malware;
		int rank=ApplicationStatusDB.DEFAULT_RANK;
		ApplicationsStatus custom=mAppInfoAdapter.getItem(position);
		// getting list item details
		  status=custom.status;
		  title=custom.appName;
		  pkg=custom.pkgName;
		  advlink=custom.advlink;
		  malware=custom.malware;
		  rank=custom.rank;
		
		  if(title==null)
			  title=pkg;
		  // Only a row that already has a status is corrected from the database here.
		  String myStatus=getStatus(pkg);
		  // A stored status that differs from the row's replaces it, and picks the screen below.
		  if(status!=null && myStatus!=null && !myStatus.equalsIgnoreCase(status)){
			  //replace the value by myStatus;
			  custom.status=myStatus;
			  status=myStatus;
			  mAppInfoAdapter.notifyDataSetChanged();
		  }
		  // Never-scanned, processing and queued rows open the screen without a rank.
		  if(status==null){
			  int mode=2;
			  String message="\""+title+"\" "+ getString(R.string.s_c_a_never_scan);
			  startintent(pkg, title, message, mode, advlink);
		  }
		  else if (status.compareToIgnoreCase(getString(R.string.s_processing)) == 0){
			        int mode=2;
			        String message=getString(R.string.s_c_a_under_processing)+" \""+title+" \""
			        		+getString(R.string.s_c_a_under_processing1);
			        startintent(pkg, title, message, mode, advlink);
	        }
		    else if (status.compareToIgnoreCase(getString(R.string.s_queue)) == 0){
		            int mode=2;
		            String message="\"" + title + "\" "+ getString(R.string.s_c_a_queued);
		            startintent(pkg, title, message, mode, advlink);
		    }
		    else if (status.compareToIgnoreCase(getString(R.string.s_malicious)) == 0){
		            int mode=-1;
		            String message="\"" + title + "\" "+ getString(R.string.s_c_a_malicious_msg1)
		            		+" "+malware+" "+getString(R.string.s_c_a_malicious_msg2);
		            startintent(pkg, title, message, mode, advlink,rank);
	        }
		    else if (status.compareToIgnoreCase(getString(R.string.s_safe)) == 0){
		    	 	// The grade comes from the rank; a rank that maps to none of A to D opens
		    	 	// nothing.
		    	 	if(PrivacyRankingProgressBar.getApptype(rank)==PrivacyRankingProgressBar.A){
		    	 		int mode=1;
		             	String message=getString(R.string.s_rank_a_msg);
		             	startintent(pkg, title, message, mode, advlink,rank);		
		             
		    	 	}
		    	 	else if(PrivacyRankingProgressBar.getApptype(rank)==PrivacyRankingProgressBar.B){
		    	 		int mode=1;
		             	String message=getString(R.string.s_rank_b_msg);
		             	startintent(pkg, title, message, mode, advlink,rank);	
		    	 	}
		    	 	else if(PrivacyRankingProgressBar.getApptype(rank)==PrivacyRankingProgressBar.C){
		    	 		int mode=1;
		             	String message=getString(R.string.s_rank_c_msg);
		             	startintent(pkg, title, message, mode, advlink,rank);	
		    	 	}
		    	 	else if(PrivacyRankingProgressBar.getApptype(rank)==PrivacyRankingProgressBar.D){
		    	 		int mode=-2;
		             	String message=getString(R.string.s_rank_d_msg);
		             	startintent(pkg, title, message, mode, advlink,rank);	
		    	 	}
		     }
		     
	}
	
	/**
	 * Opens the tablet or phone info screen with package, title, message, advisory link and mode
	 * as extras.
	 */
	private void startintent(String pkg,String title,String msg,int mode,String advlink){
		Intent intent;
		if(RentevanApplication.getInstance().isTablet()){
			intent = new Intent(this, ApplicationInfoActivity1.class);
		}
		else{
        	intent = new Intent(this, ApplicationInfoActivity.class);
        }
		  intent.putExtra("package", pkg);
		  intent.putExtra("title", title);
		  intent.putExtra("message", msg);
		  intent.putExtra("adv_link", advlink);
		  intent.putExtra("mode",mode);
		  startActivity(intent);
	}
	
	/**
	 * Same extras plus the rank, sent to the tablet or phone privacy info screen.
	 */
	private void startintent(String pkg,String title,String msg,int mode,String advlink,int rank){
		Intent intent;
		if(RentevanApplication.getInstance().isTablet())
		{
		    intent= new Intent(this, RentevanPrivacyInfo1.class);
		}
		else
		{
			intent= new Intent(this, RentevanPrivacyInfo.class);
		}
		  intent.putExtra("package", pkg);
		  intent.putExtra("title", title);
		  intent.putExtra("message", msg);
		  intent.putExtra("adv_link", advlink);
		  intent.putExtra("rank", rank);
		  intent.putExtra("mode",mode);
		  startActivity(intent);
}
}
