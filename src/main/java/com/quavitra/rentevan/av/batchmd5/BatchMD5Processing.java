/*
 * Runs one device scan as a Runnable. It hashes the installed file of each non-system app,
 * skipping this app and the packages already recorded as processing, and sends the hashes as one
 * space-separated string through DeviceScanProtocol. Each verdict is then stored in
 * ApplicationStatusDB and in preferences. The three maps filled by getInstalledApps are shared by
 * the later steps, so that must run before any response is matched. Between stages run rechecks
 * isServiceRunning and stops ScanDeviceService on every exit path; a scan that reaches the end
 * also starts PrivacyPercentile.
 */
package com.quavitra.rentevan.av.batchmd5;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.rentevan.baseproject.customtypes.CApplicationsStatus;
import com.rentevan.baseproject.db.ApplicationStatusDB;
import com.rentevan.baseproject.util.Logs;
import com.rentevan.baseproject.util.httputil.httpparser.Response;
import com.quavitra.rentevan.av.RentevanApplication;
import com.quavitra.rentevan.av.NotificationService;
import com.quavitra.rentevan.av.R;
import com.quavitra.rentevan.av.ScanDeviceService;
import com.quavitra.rentevan.av.StopResultActivity;
import com.quavitra.rentevan.av.privacydashboard.widget.PrivacyRankingProgressBar;
import com.quavitra.rentevan.av.scanning.DeviceScanProtocol;
import com.quavitra.rentevan.av.scanning.PrivacyPercentile;
import com.quavitra.rentevan.av.util.AppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BatchMD5Processing implements Runnable
{
	/**
	 * Package name to MD5; its key set drives the fallback loop in run when the response cannot be
	 * parsed.
	 */
	private Map<String , String > md5map = new HashMap<String, String>();
	/**
	 * MD5 to package name, used to turn the hash carried by each response back into a package; two
	 * apps with identical file hashes share one key, and the later put wins.
	 */
	private Map<String , String > pkgmap = new HashMap<String, String>();
	/**
	 * Package name to display label, read by sort and by the log line for each response.
	 */
	private Map<String , String > lblmap = new HashMap<String, String>();
	/**
	 * Packages from getprocessingpkgs; run loads it before getInstalledApps, because isinlist
	 * reads it to skip those packages.
	 */
	private List<String> list;

	public BatchMD5Processing()
	{
	}

	/**
	 * Resolved from the application on every call, so no context is held by this object.
	 */
	public Context getcontext()
	{
		return RentevanApplication.getRentevanContext();
	}

	public String getString(int resid)
	{
		return RentevanApplication.getInstance().getString(resid);
	}

	@Override
	public void run()
	{
		RentevanApplication appinstance = RentevanApplication.getInstance();

		if( appinstance.isServiceRunning() == false )
		{
			Logs.is("Scanning Stopped");
			getcontext().stopService(new Intent(getcontext(), ScanDeviceService.class));
			return;
		}

		NotificationService.updateToScanning();

		ApplicationStatusDB appdb = ApplicationStatusDB.getAppdb( getcontext() );
		// Loaded before hashing starts; if it were loaded later, isinlist would see null and no
		// package would be skipped.
		list = appdb.getprocessingpkgs();
		appdb.closeDb();

		String mToBeSendMd5s = getInstalledApps(appinstance);

		// Will Stop the Service if Any of the Condition Occurs .....
		if( appinstance.isServiceRunning() == false )
		{
			Logs.is("Scanning Stopped");
			getcontext().stopService(new Intent(getcontext(), ScanDeviceService.class));
			return;
		}
		else if( mToBeSendMd5s == null )
		{
			toast( getString(R.string.mis_text63) );
			Logs.is("Scanning Stoped");
			getcontext().stopService(new Intent(getcontext(), ScanDeviceService.class));
			return;
		}
		else if( ( mToBeSendMd5s = mToBeSendMd5s.trim() ).length() < 1 )
		{
			toast( getString(R.string.mis_text63) );
			Logs.is("Scanning Stoped");
			getcontext().stopService(new Intent(getcontext(), ScanDeviceService.class));
			return;
		}

		Logs.is( "All MD5 are " + mToBeSendMd5s );

		// Sends a first progress value of 1 before the request goes out.
		AppUtil.broadcastprogressupdate(getcontext(), 1);

		DeviceScanProtocol mProto = new DeviceScanProtocol();
		mProto.setMD5(mToBeSendMd5s);

		// For Device Scan
		mProto.setMd5trycount( 1 );
		mProto.setpkgmap( pkgmap );
		if( appinstance.isServiceRunning() == false )
		{
			Logs.is("Scanning Stoped");
			getcontext().stopService(new Intent(getcontext(), ScanDeviceService.class));
			return;
		}
		// isparse and getlist are read right after this call, so the code relies on start having
		// completed its exchange by then.
		mProto.start();

		mProto.setMd5trycount( 2 );

		// Will Stop the Service if Any of the Condition Occurs .....
		if( appinstance.isServiceRunning() == false )
		{
			toast( getString(R.string.mis_text64) );
			Logs.is("Scanning Stoped");
			getcontext().stopService(new Intent(getcontext(), ScanDeviceService.class));
			return;
		}
		// Parse The Response
		if( mProto.isparse() == false )
		{
			int mcount = 0;
			Set<String> mset = md5map.keySet();
			for( String key: mset )
			{
				mcount++;
				// Dividing as float first keeps fractions: with 3 keys the second step gives
				// 2/3*100 = 66.67, cast to 66, where integer division would give 0.
				int percentage = (int)((float)mcount / mset.size() * 100);
				Logs.is( "Device progress is " + percentage );
				AppUtil.broadcastprogressupdate(getcontext(), percentage);

				if( key == null )
					continue;

				// A null result means no cached verdict, so the package is treated as safe; a
				// stored value matching neither string leaves the package untouched.
				String outputres = AppUtil.getPckgInfoPref(getcontext(), key);
				if( outputres == null )
					defaultResponse( key );
				else if( outputres.compareToIgnoreCase( getcontext().getString(R.string.s_safe) ) == 0 )
					safeResponse( key );
				else if( outputres.compareToIgnoreCase( getcontext().getString(R.string.s_malicious) ) == 0 )
					unsafeResponse( key );
			}

			AppUtil.broadcastcommand(getcontext(), 5, null);
			NotificationService.updateOngoingnotification();
		}
		else
		{
			List<Response> reslist = mProto.getlist();
			List<String> mRemainingPkgList = new ArrayList<String>();
			List<String> mOnStopPkgList = new ArrayList<String>();
			// An empty list skips all database work, leaving both follow-up lists empty.
			if( reslist.size() != 0 )
			{
				ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getcontext());

				int mcount = 0;

				for( Response rsp : reslist )
				{
					mcount++;
					int percentage = (int)((float)mcount / reslist.size() * 100);
					Logs.is( "Device progress is " + percentage );
					AppUtil.broadcastprogressupdate(getcontext(), percentage);

					if( appinstance.isServiceRunning() == false )
					{
						Logs.is("Scanning Stoped");
						NotificationService.updateOngoingnotification();
						getcontext().stopService(new Intent(getcontext(), ScanDeviceService.class));
						return;
					}
					if( rsp  == null )
						continue;

					// getdetails carries the MD5, which pkgmap maps back to a package; an unknown
					// hash gives a null package name.
					String mKey = rsp.getdetails();

					String pkgname = pkgmap.get(mKey);
					String namelbl = lblmap.get( pkgname );
					Logs.is( namelbl + " || " + pkgname + " status is " + rsp.getstatus() + " md5 is " + mKey );
					String status = rsp.getstatus();
					// Matching uses contains, so extra text around the server message still
					// classifies the response.
					if( status.contains( getcontext().getString(R.string.server_safe_msg) ) || status.contains( getcontext().getString(R.string.server_malicious_msg) ) )
					{
						CApplicationsStatus  mapp = getObjectData(  rsp ,pkgname );
						if( mapp == null )
							return;
						mapp.setPackge(pkgname);
						db.insertIntoScanDevice(mapp);
						db.insertEventInfo( mapp.getPackage(), mapp.getlist() );
						db.updateranking(mapp.getPackage(), mapp.getRank());

						// Malicious packages are also broadcast individually, after their records
						// are written.
						if( status.contains( getcontext().getString(R.string.server_malicious_msg) ) )
							AppUtil.broadcastaddpkg(getcontext(), pkgname);
					}
					else if( status.contains( getcontext().getString(R.string.server_stop_msg) ) )
						mOnStopPkgList.add( pkgname );
					else if( status.contains( getcontext().getString(R.string.server_no_results_msg) ) || status.contains( getcontext().getString(R.string.server_wait_msg) ) )
						mRemainingPkgList.add( pkgname );

					// Pauses 100 ms between responses; with 50 responses that adds about 5
					// seconds.
					delay( 100 );
				}
				db.closeDb();

				AppUtil.broadcastcommand(getcontext(), 5, null);
				NotificationService.updateOngoingnotification();
			}
			if( mRemainingPkgList.size() > 0 )
			{
				Logs.is( "Remaining list size is  " + mRemainingPkgList.size() );
				// Processes the fallback packages in case-insensitive label order.
				sort( mRemainingPkgList );
				for( String rpkg : mRemainingPkgList )
				{
					if( appinstance.isServiceRunning() == false )
					{
						getcontext().stopService(new Intent(getcontext(), ScanDeviceService.class));
						return;
					}
					if( rpkg  == null )
						continue;
					String outputres = AppUtil.getPckgInfoPref(getcontext(), rpkg );

					if( outputres == null )
						defaultResponse( rpkg );
					else if( outputres.compareToIgnoreCase( getcontext().getString(R.string.s_safe) ) == 0 )
						safeResponse( rpkg );
					else if( outputres.compareToIgnoreCase( getcontext().getString(R.string.s_malicious) ) == 0 )
						unsafeResponse( rpkg );
				}
				// Runs only after every remaining package has been given a verdict.
				AppUtil.removeprocessingpkg( getcontext() );
			}
			NotificationService.updateOngoingnotification();
			if( mOnStopPkgList.size() > 0 )
			{
				onstopresponse( mOnStopPkgList );
				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from an
				// application context, not from an activity.
				Intent mIntent = new Intent(getcontext() , StopResultActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getcontext().startActivity(mIntent);
			}
			NotificationService.updateOngoingnotification();
		}
		// Get the Percentile
		PrivacyPercentile mRank =new PrivacyPercentile();
		mRank.start();

		getcontext().stopService(new Intent(getcontext() ,ScanDeviceService.class));
		return;
	}

	/**
	 * Stores a malicious status, then sets rank 0 only when the stored rank is the default or -1;
	 * any other rank already stored is kept.
	 */
	private void unsafeResponse(String pkg )
	{
		CApplicationsStatus obj= new CApplicationsStatus();
		obj.setPackge(pkg);
		obj.setStatus( getcontext().getString(R.string.s_malicious) );
		obj.setDate( AppUtil.getDateTime( getcontext() ) );
		updateDB( obj );
		ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getcontext());
		int rank = db.getrank( pkg );
		db.closeDb();

		if( rank == PrivacyRankingProgressBar.DEFAULT_RANK || rank == -1 )
		{
			rank = 0;
			updateRank( pkg , rank );
		}
		AppUtil.insertPckgInfoInPref(getcontext(), pkg, getcontext().getString(R.string.s_malicious) );
	}
	/**
	 * Rank 0 is included here, so a package that was stored as malicious with rank 0 moves to 100
	 * once it is marked safe.
	 */
	private void safeResponse(String pkg )
	{
		CApplicationsStatus obj = new CApplicationsStatus();
		obj.setPackge(pkg);
		obj.setStatus( getcontext().getString(R.string.s_safe) );
		obj.setDate( AppUtil.getDateTime( getcontext() ) );
		updateDB( obj );

		ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getcontext());
		int rank = db.getrank( pkg );
		db.closeDb();

		if( rank == PrivacyRankingProgressBar.DEFAULT_RANK || rank == 0 || rank == -1 )
		{
			rank = 100;
			updateRank( pkg , rank );
		}

		AppUtil.insertPckgInfoInPref(getcontext(), pkg, getcontext().getString(R.string.s_safe) );
	}

	/**
	 * Used when no verdict is cached; records safe and sets rank 100 unconditionally, without
	 * reading the stored rank.
	 */
	private void defaultResponse(String pkg )
	{
		CApplicationsStatus obj = new CApplicationsStatus();
		obj.setPackge(pkg);
		obj.setStatus( getcontext().getString(R.string.s_safe) );
		obj.setDate( AppUtil.getDateTime( getcontext() ) );
		updateDB( obj );
		updateRank( pkg , 100 );
		AppUtil.insertPckgInfoInPref(getcontext(), pkg, getcontext().getString(R.string.s_safe) );
	}

	/**
	 * Builds the request string with a trailing space, for example "a1 b2 ", which run trims. If
	 * the service stops mid-loop, it returns the hashes collected so far and skips the count log.
	 */
	private String getInstalledApps( RentevanApplication appinstance )
	{
		int mcount = 0;
		StringBuilder mappmd5 =	new StringBuilder();
		PackageManager mPm = getcontext().getPackageManager();
		List <ApplicationInfo > applist =mPm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		if( applist == null )
			return "";
		ApplicationInfo mAppInfo;

		boolean isbreak = false;
		boolean showmsg = false;
		for( Iterator<ApplicationInfo> itr = applist.iterator() ; itr.hasNext(); )
		{
			if( appinstance.isServiceRunning() == false )
			{
				isbreak = true;
				break;
			}

			mAppInfo = itr.next();
			boolean isUserApp= false;

			if(	mAppInfo.packageName.equalsIgnoreCase( getcontext().getPackageName() ) || isinlist( mAppInfo.packageName ) )
				continue;
			// A package without FLAG_SYSTEM counts as a user app; only user apps are hashed.
			if( (mAppInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 )
			{
				isUserApp= true;
				showmsg = true;
			}
			// showmsg is set again for every user app, so the broadcast and status text repeat
			// once per user app, not once per scan.
			if( showmsg )
			{
				showmsg =false;
				AppUtil.broadcastcommand(getcontext(), 6 , null);
				AppUtil.insertdevicescantext( getcontext(), "Device Scan in progress...");
			}
			if( isUserApp )
			{
				// publicSourceDir is the installed package file; a missing file leaves that
				// package out of all three maps.
				File f = new File( mAppInfo.publicSourceDir );
				if( f.exists() )
				{
					String md5 = AppUtil.getMD5(f);
					md5map.put( mAppInfo.packageName, md5 );
					pkgmap.put(md5, mAppInfo.packageName);
					String namelbl = mAppInfo.loadLabel(mPm).toString();
					lblmap.put(mAppInfo.packageName, namelbl);
					mappmd5.append( md5 + " " );
					mcount++;
				}
			}
		}
		if( isbreak == false )
			Logs.is( "Total Count " + mcount );

		return mappmd5.toString();
	}

	/**
	 * Messages are not shown here; they are broadcast with command code 1 for a receiver to
	 * display.
	 */
	private  void toast(String str)
	{
		AppUtil.broadcastcommand(getcontext(), 1, str);
	}

	/**
	 * Opens and closes its own database handle for each call, so callers need not hold one.
	 */
	private void updateDB( CApplicationsStatus appStatus )
	{
		// Update The  Status
		ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getcontext());
		db.insertIntoScanDevice(appStatus);
		db.insertEventInfo( appStatus.getPackage(), appStatus.getlist() );
		db.closeDb();
	}

	/**
	 * Only a status equal, ignoring case, to the safe message is marked safe; every other status
	 * is stored as malicious. The preference verdict is written here as a side effect before the
	 * object is returned.
	 */
	public  CApplicationsStatus getObjectData( Response res , String packgname )
	{
		CApplicationsStatus appStatus;
		if( res == null )
			return null;
		appStatus = new CApplicationsStatus();
		String status = res.getstatus();
		if( status.equalsIgnoreCase( getcontext().getString(R.string.server_safe_msg) ) )
		{
			appStatus.setStatus( getcontext().getString(R.string.s_safe) );
			AppUtil.insertPckgInfoInPref(getcontext(), packgname, getcontext().getString(R.string.s_safe) );
		}
		else
		{
			appStatus.setStatus( getcontext().getString(R.string.s_malicious) );
			AppUtil.insertPckgInfoInPref(getcontext(), packgname, getcontext().getString(R.string.s_malicious) );
		}

		appStatus.setMalware( res.getmalwarename() );
		appStatus.setAdvLink( res.getadvLink() );
		appStatus.setSummary( res.getsummary() );
		appStatus.setRank( res.getrank() );
		appStatus.setlist( res.geteventlist() );

		appStatus.setDate( AppUtil.getDateTime(getcontext() ) );
		return appStatus;
	}

	/**
	 * For each package it clears the cached verdict and stored data, then inserts a record that
	 * has only the package set; one database handle serves the whole loop.
	 */
	private void onstopresponse( List<String> mOnStopPkgList )
	{
		ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getcontext());
		for( String pkg : mOnStopPkgList )
		{
			if( pkg  == null )
				continue;
			AppUtil.removePckgInfoFromPref(getcontext(), pkg);
			AppUtil.removePackageInfoFromDB(getcontext(), pkg);
			CApplicationsStatus mStatus = new CApplicationsStatus();
			mStatus.setPackge(pkg);
			db.insertIntoScanDevice(mStatus);
		}
		db.closeDb();
	}

	public void sort( List<String> remainingpklist )
	{
		Collections.sort( remainingpklist, new Comparator<String>()
		{
			@Override
			public int compare(String object1, String object2)
			{
				// Any null operand, or a package with no label, makes the comparison return -1.
				if( object1 == null || object2 == null || lblmap == null )
					return -1;
				String label1 = lblmap.get( object1 );
				String label2 = lblmap.get( object2 );

				if( label1 == null || label2 == null )
					return -1;
				return label1.compareToIgnoreCase( label2 );
			}
		});
	}

	/**
	 * Opens a handle for one rank update and closes it straight away.
	 */
	private void updateRank( String mpackage, int rank )
	{
		ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getcontext());
		db.updateranking(mpackage, rank);
		db.closeDb();
	}

	public boolean isdevicescanrunning()
	{
		RentevanApplication appinstance = RentevanApplication.getInstance();

		return appinstance.isServiceRunning();
	}

	/**
	 * Case-insensitive linear search; a null or empty list means no package is excluded.
	 */
	public boolean isinlist( String pkgname )
	{
		if( list == null || list.size() == 0 )
			return false;

		for( String name : list )
		{
			if( pkgname.equalsIgnoreCase( name ) )
				return true;
		}
		return false;
	}

	/**
	 * An interruption ends the sleep early, is caught here, and is not passed on to the caller.
	 */
	public static void delay( long delay )
	{
		try
		{
			Thread.sleep( delay );
		}
		catch (InterruptedException e)
		{}
	}
}
