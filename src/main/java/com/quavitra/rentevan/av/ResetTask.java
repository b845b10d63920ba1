package com.quavitra.rentevan.av;

import android.content.Context;
import android.content.Intent;

import com.rentevan.baseproject.customtypes.CApplicationsStatus;
import com.rentevan.baseproject.db.ApplicationStatusDB;
import com.quavitra.rentevan.av.util.AppUtil;

/**
 * Started by "ProcessingStatesResetService": either sets all processing states
 * to default, or handles the current processing package stored in the preferences.
 */
public class ResetTask extends Thread{
	private int type;
	public static final int ALL=1;
	public static final int CURRENT=2;
	public ResetTask(Context mContext , int type){
		this.type=type;
	}	
	
	public int gettype() {
		return type;
	}
	public Context getcontext() {
		return RentevanApplication.getRentevanContext();
	}

	@Override
	public void run() {
		// Each branch stops ProcessingStatesResetService once its work is done.
		if(gettype() == ALL)
		{
			ApplicationStatusDB db=ApplicationStatusDB.getAppdb(getcontext());
			db.resetstatus();
			db.closeDb();
			getcontext().stopService(new Intent(getcontext(),ProcessingStatesResetService.class));
				
		}else if(gettype() == CURRENT){
		
		String key=AppUtil.getprocessingpkg(getcontext());
		if(key==null){
			getcontext().stopService(new Intent(getcontext(),ProcessingStatesResetService.class));
		}else{
			// remove from preferences
			AppUtil.removeprocessingpkg(getcontext());
			// now check if a status for this key is stored in preferences
			String status=AppUtil.getPckgInfoPref(getcontext(),key);
			if(status == null){
				// no status was saved, so reset to default
				defaultResponse(key);
				AppUtil.broadcastdefault(getcontext(), key);
				getcontext().stopService(new Intent(getcontext(),ProcessingStatesResetService.class));
			}else{
				// the current package result has been saved, so apply it
				
				if(status.compareToIgnoreCase(getcontext().getString(R.string.s_safe))
							==0){
					
					safeResponse(key);
				}else if(status.compareToIgnoreCase(getcontext().getString(R.string.s_malicious))
						==0){
					
					unsafeResponse(key);
				}
				AppUtil.broadcast(getcontext(), key);
				getcontext().stopService(new Intent(getcontext(),ProcessingStatesResetService.class));
			}
			
		}
		}
	}
	/**
	 * The response to scan result i.e package is safe for use
	 * 
	 * @param pkg
	 */
	private void safeResponse(String pkg) {
		/* Update Database */
		ApplicationStatusDB db =
			ApplicationStatusDB.getAppdb(getcontext());
		int rank = db.getrank(pkg);
		db.closeDb();
		// -1 means no rank is stored yet; a safe app then gets 100.
		if(rank == -1)
		{
			rank = 100;
			updateRank(pkg , rank);
		}
		CApplicationsStatus obj = new CApplicationsStatus();
		obj.setPackge(pkg);
		obj.setStatus(getcontext().getString(R.string.s_safe));
		obj.setDate(AppUtil.getDateTime(getcontext()));
		updateDB(obj);
		// update preferances
		AppUtil.insertPckgInfoInPref(getcontext(), pkg,
				getcontext().getString(R.string.s_safe));
	}

	/**
	 * The response to scan result i.e package is unsafe
	 * 
	 * @param pkg
	 */
	private void unsafeResponse(String pkg) {
		/* Update Database */
		ApplicationStatusDB db =
			ApplicationStatusDB.getAppdb(getcontext());
		int rank = db.getrank(pkg);
		db.closeDb();
		// A malicious app with no stored rank gets 0, the opposite end from a safe app's 100.
		if(rank == -1)
		{
			rank = 0;
			updateRank(pkg , rank);
		}
		CApplicationsStatus obj = new CApplicationsStatus();
		obj.setPackge(pkg);
		obj.setStatus(getcontext().getString(R.string.s_malicious));
		obj.setDate(AppUtil.getDateTime(getcontext()));
		updateDB(obj);
		// update preferances
		AppUtil.insertPckgInfoInPref(getcontext(), pkg,
				getcontext().getString(R.string.s_malicious));
	}

	/**
	 * Deletes all stored information about the package
	 * 
	 * @param pkg
	 */
	private void defaultResponse(String pkg) {
		// delete all information regarding this app
		ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getcontext());
		db.deletePackageInfo(pkg);
		db.closeDb();
	}

	/**
	 * Insert ranking for particular package in to db
	 * 
	 * @param mpackage
	 * @param rank
	 */
	private void updateRank(String mpackage, int rank) {
		ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getcontext());
		db.updateranking(mpackage, rank);
		db.closeDb();
	}

	/**
	 * Saves the application status to db
	 * 
	 * @param appStatus
	 */
	private void updateDB(CApplicationsStatus appStatus) {
		ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getcontext());
		db.insertIntoScanDevice(appStatus);
		db.closeDb();
	}
}
