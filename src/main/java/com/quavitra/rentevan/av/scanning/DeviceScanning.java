/*
 * Scans one installed app by asking a server for a verdict on it, then records and shows the
 * result. start() first loads the app's file, label and MD5. It then posts either the hash or, in
 * upload mode, the whole file, and parses the text reply into a Response whose status string
 * selects safe, malicious, retry, wait, upload or stop handling. Retries, waits and the switch to
 * upload change fields and call start() again on the same thread, sleeping between tries. A Timer
 * thread declares a default after 13 minutes, and notifyResponse with the isdone flag publishes at
 * most one verdict.
 */
package com.quavitra.rentevan.av.scanning;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.rentevan.baseproject.customtypes.CApplicationsStatus;
import com.rentevan.baseproject.db.ApplicationStatusDB;
import com.rentevan.baseproject.util.FileUtil;
import com.rentevan.baseproject.util.Logs;
import com.rentevan.baseproject.util.NetworkUtil;
import com.rentevan.baseproject.util.httputil.HttpPostResponse;
import com.rentevan.baseproject.util.httputil.ResponseStatus;
import com.rentevan.baseproject.util.httputil.httpparser.Response;
import com.rentevan.baseproject.util.httputil.httpparser.ResponseParser;
import com.quavitra.rentevan.av.ApplicationInfoActivity;
import com.quavitra.rentevan.av.ApplicationInfoActivity1;
import com.quavitra.rentevan.av.RentevanApplication;
import com.quavitra.rentevan.av.NotificationService;
import com.quavitra.rentevan.av.R;
import com.quavitra.rentevan.av.StopResultActivity;
import com.quavitra.rentevan.av.privacydashboard.widget.PrivacyRankingProgressBar;
import com.quavitra.rentevan.av.util.AppUtil;
import com.quavitra.rentevan.av.util.Notifications;
import com.quavitra.rentevan.av.util.PackageUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceScanning
{
	/**
	 * Server-given pause in seconds before the next MD5 query; it stays -1 until a wait reply sets
	 * it, and onNoresponse reads -1 as no wait ever requested.
	 */
	private long mWaitingtime =-1;
	/**
	 * 780000 ms is 13 minutes, after which ScheduleCancel declares the default if the scan is
	 * still running.
	 */
	private static final long  SCAN_TIMEOUT_MILLIS = 780000;
	/**
	 * These are the values of operation; MODE_APP_SUB also equals postToServer's upload-retry code
	 * 2.
	 */
	private static final int MODE_MD5 = 1;
	private static final int MODE_APP_SUB = 2;

	/**
	 * mResponse holds the raw reply text, while respobj holds the Response that processResponse
	 * parsed from it.
	 */
	private String mTitle,mPackage,mD5,mResponse;
	private boolean isSetting;
	/**
	 * isdone is set when a verdict or a stop reply ends the scan, so later notifyResponse calls,
	 * such as the timer's, publish nothing.
	 */
	private boolean isSystemScan=false,
	           	    ignore=false,
	           	    isdone;

	
	/**
	 * Lets a no-results reply switch the scan to file upload at most once.
	 */
	private boolean isDeeperscandone;
	private int operation;
	
	
	private File mFile;
	/**
	 * Both counters start at 1 for the first query, and the retry paths go on only while a counter
	 * is below 4.
	 */
	private int mTrycountmd5,mTrycountappsub;
	private Response respobj;

	/**
	 * Created only in start() when the settings flag is set, and cancelled by notifyResponse and
	 * onstopresponse, so a scan's first start() must run with that flag set.
	 */
	private Timer timer;


	public void setisdeeperscandone(boolean isDeeper)
	{
		this.isDeeperscandone = isDeeper;

	}

	public boolean isDeeperscandone()
	{
		return isDeeperscandone;

	}

	public void setisdone(boolean isDone)
	{
		this.isdone = isDone;

	}

	public boolean isdone()
	{
		return isdone;

	}

	public void setSettings(boolean isSetting)
	{
		this.isSetting = isSetting;

	}

	public void setOperatoin(int operatoin)
	{
		this.operation = operatoin;

	}

	public void setMd5trycount(int count)
	{
		mTrycountmd5=count;

	}

	public void setTryCountAppSub(int count)
	{
		mTrycountappsub=count;

	}

	public void setWaitingTime(long waitingtime)
	{
		this.mWaitingtime = waitingtime;

	}

	public void setMD5(String mD5)
	{
		this.mD5 = mD5;

	}

	public void setPackage(String mPackage)
	{
		this.mPackage = mPackage;

	}

	public void setTitle(String mTitle)
	{
		this.mTitle = mTitle;

	}

	public void setResponse(String mResponse)
	{
		this.mResponse = mResponse;

	}

	public Response getresponse()
	{
		return respobj;

	}
	

	public void setResponse(Response res)
	{
		this.respobj = res;

	}



	public void setFile(File mFile)
	{
		this.mFile = mFile;

	}

	public String getResponse()
	{
		return mResponse;

	}

	public int getOperatoin()
	{
		return operation;

	}

	public int getMd5trycount()
	{
		return mTrycountmd5;

	}
	public int getTryCountAppSub()
	{
		return mTrycountappsub;

	}

	public long getWaitingtime()
	{
		return mWaitingtime;

	}

	public String getMd5()
	{
		return mD5;

	}

	public String getPackage()
	{
		return mPackage;

	}

	public String getTitle()
	{
		return mTitle;

	}

	public Context getContext()
	{
		return RentevanApplication.getRentevanContext();
	}
	public File getFile()
	{
		return mFile;

	}

	public boolean isSettings()
	{
		return isSetting;
	}

	/**
	 * Reads the flag without clearing it, so later checks in the same scan still see the
	 * interrupt.
	 */
	public boolean isThreadInterrupted()
	{
		return Thread.currentThread().isInterrupted();

	}

	public void ignore(boolean ignore)
	{
		this.ignore=ignore;

	}


	public boolean isignore()
	{
		return ignore;

	}

	public static void delay(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch(InterruptedException e){
			// Keeps the interrupt, so the scan's interruption checks see it.
			Thread.currentThread().interrupt();
		};
	}

	private String getString(int id)
	{
		return getContext().getString(id);

	}

	/**
	 * Runs one round of the scan. The first call, with the settings flag set, arms the timeout and
	 * loads the app; later calls come from retries and waits with the fields already changed. Each
	 * outcome either publishes a verdict or calls start() again, so a whole scan runs as nested
	 * calls on one thread.
	 */
	public void start()
	{
		int status;

		if(isSettings())
		{
			// Cleared so that the nested calls back into start() skip the timer and the loading.
			setSettings(false);
			timer = new Timer();
			timer.schedule(new ScheduleCancel(), SCAN_TIMEOUT_MILLIS);
			Logs.is("Timeout Timer Started for 13 minutes ");
			// When the app or its file can't be found, notifyResponse lets the stored verdict
			// decide.
			if(!loadApplicationInfo())
			{
				notifyResponse(true, true);
				return;
			}
		}

		// An interrupted thread ends the scan here with no verdict; the timer, still armed, can
		// declare the default later.
		if(isThreadInterrupted())
		{
			Logs.is(getstamp()+"Thread Interuptted");
			return;
		}

		status = postToServer();

		if(isThreadInterrupted())
		{
			Logs.is(getstamp()+"Thread Interuptted");
			return;

		}

	
		switch(status)
		{
				case -1:
					notifyResponse(true, true);
					return;

				case 0:
					retrymd5query();
					return;	

				case 2:
					retryappsubquery();
					return;				

				case 1:
					// Parsing yields 1 with a Response or 0, and takeaction retries the current
					// mode on 0.
					status = processResponse();

					if(isThreadInterrupted())
					{
						Logs.is(getstamp()+"Thread Interuptted");
						return;

					}

					takeaction(status);
					return;
		}
	}




	// Returns -1 to declare the default, 0 to retry the MD5 query,
	// 1 when a response was received, 2 to retry the package upload.
	private int postToServer()
	{
		int status = 1;
		ResponseStatus responsestatus;
		HttpPostResponse httppost = new HttpPostResponse(getContext());


		// MD5 mode sends only the hash and package name; a failed send returns 0, so start()
		// retries the query.
		if(getOperatoin() == MODE_MD5)
		{
			Logs.is(getstamp()+"MD5 query No "+getMd5trycount());
			Logs.is(getstamp()+"MD5 is "+getMd5());
			Logs.is(getstamp()+" Sending MD5 to the server");
			responsestatus = httppost.postToServer(getMd5(), getPackage());

			if(responsestatus.getStatus())
			{
				setResponse(responsestatus.getResponse());
				Logs.is(getstamp()+"Server response is \n"+responsestatus.getResponse());
				return status;
			}
			else
			{
				status = 0;
				return status;
			}

		}
		else
		{
			// Upload mode checks the network type and file size first, and failing either returns
			// -1, which ends the scan with the stored or default verdict.
			if(!NetworkUtil.isnetworktypeAllowed(getContext()))
			{
				Logs.is(getstamp()+"Network type is not allowed, declaring default");
				status = -1;
				return status;
			}
			
			Logs.is(getstamp()+"Uploading file size is : " + FileUtil.getFileSize(getFile().length()));
			if(!FileUtil.isvalidfile(getFile().length()))
			{
				Logs.is(getstamp()+"File size is greater than 20MB, declaring default");
				status = -1;
				return status;
				
			}
			
			
			// Only the first upload try shows the two deeper-scan notifications, one second apart.
			if(getTryCountAppSub() <= 1)
			{
				
				// An interrupt is only logged here; start() acts on it after the upload returns.
				if(isThreadInterrupted())
				{
					Logs.is(getstamp()+"Thread Interuptted");
				}
				Notifications.startNotification(getContext(),getString(R.string.n_deeperscan_msg1)+" "+ getTitle() +" " + getString(R.string.n_deeperscan_msg2), false);
				delay(1000);
				Notifications.startNotification(getContext(),getTitle() +" " + getString(R.string.n_deeperscan_msg), false);
				Logs.is(getstamp()+" runing deeper scan");
				
				
			}

				
			Logs.is(getstamp()+"Uploading package, try no " + getTryCountAppSub());
			responsestatus = httppost.postToServer(getFile(), getMd5());


			if(responsestatus.getStatus())
			{
				setResponse(responsestatus.getResponse());
				Logs.is(getstamp()+"Server response is \n"+responsestatus.getResponse());
				return status;
			}
			else
			{
				// Equals 2, which start() treats as a request to retry the upload.
				status = MODE_APP_SUB;
				return status;
			}

		}
	}

	private void takeaction(int status)
	{
		if(isThreadInterrupted())
		{
			Logs.is(getstamp()+"Thread Interuptted");

			return;
		}

		switch(status)
		{
		case 0:
			retryagain();
			return;

		case 1:
			handleresponse();
			return;
		}	    
	}



		/**
		 * Tests the parsed status against the reply strings in a fixed order, and the first match
		 * wins. Safe and malicious publish a verdict, error retries, no-results moves to upload or
		 * waits, wait sleeps and queries again, and stop ends the scan. A status matching none of
		 * them does nothing, which leaves the timeout to declare the default.
		 */
		private void handleresponse()
		{
			if(getresponse()==null)
			{
				retryagain();
				return;

			}

			if(getresponse().getstatus().contains(getString(R.string.server_safe_msg)))
			{
				notifyResponse(true, false);
				return;
			}

			if(getresponse().getstatus().contains(getString(R.string.server_malicious_msg)))
			{		
				notifyResponse(false, false);
				return;
			}
			if(getresponse().getstatus().contains(getString(R.string.server_error_msg)))
			{
				Logs.is(getstamp()+"Got Error response, Retrying");
				retryagain();
				return;
			}

			if(getresponse().getstatus().contains(getString(R.string.server_no_results_msg)))
			{
				Logs.is(getstamp()+"No Results from server ");
				onNoresponse();
				return;
			}

			if(getresponse().getstatus().contains(getString(R.string.server_wait_msg)))
			{		
				onwaitresponse();
				return;
			}


			if(getresponse().getstatus().contains(getString(R.string.server_stop_msg)))
			{
				onstopresponse();
				return;

			}

			

		}



		/**
		 * The wait length in seconds comes in the malware-name field, and an unparsable value
		 * falls back to 200. Example: a value of "30" makes setuptimer sleep 30000 ms before the
		 * next MD5 query.
		 */
		private void onwaitresponse()
		{
			long waittime;
			try
			{
				waittime = Long.parseLong(getresponse().getmalwarename());
				setWaitingTime(waittime);
				Logs.is(getstamp()+"set wait time  " +waittime);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Logs.is(getstamp()+"Unabel to parse wait response, waiting time is default "+ 200);
				setWaitingTime(200);
			}

			// The wait is honoured only while fewer than four MD5 queries have run; otherwise the
			// stored or default verdict is published.
			if(getMd5trycount() < 4 && getWaitingtime() != -1)
			{
				setuptimer();

			}
			else
			{
				Logs.is(getstamp()+"number of tries completed ");
				notifyResponse(true, true);
			}

		}

		/**
		 * Sleeps on the current thread for the wait time in seconds, then runs start() again as
		 * the next MD5 query.
		 */
		public void setuptimer()
		{
			Logs.is(getstamp()+"Timer Scheduled ,Time is " + getWaitingtime());
			delay(getWaitingtime()*1000);
			setOperatoin(MODE_MD5);
			setMd5trycount(getMd5trycount() + 1);
			start();
			return;

		}


	/**
	 * The first no-results reply to an MD5 query switches to uploading the file, starting its
	 * count at 1. After that, the scan waits and queries again only if an earlier wait reply set a
	 * wait time and MD5 tries remain.
	 */
	private void onNoresponse()
	{
		if(getOperatoin() == MODE_MD5 && !isDeeperscandone())
		{
			setisdeeperscandone(true);
			setOperatoin(MODE_APP_SUB);
			setTryCountAppSub(1);
			start();
			return;
		}



		if(getMd5trycount() < 4 && getWaitingtime() != -1)
		{
			setuptimer();
			return;

		}

		Logs.is(getstamp()+"number of tries completed ");
		notifyResponse(true, true);
	}

	/**
	 * Ends the scan without a verdict. It marks the scan done and cancels the timeout so that a
	 * later notifyResponse does nothing, opens the stop screen, removes the package's stored
	 * verdict and saved info, and writes a record that holds only the package name.
	 */
	private void onstopresponse()
	{
		setisdone(true);
		timer.cancel();
		Logs.is(getstamp()+"Timer Canceld");
		Intent dialogIntent = new Intent(getContext(), StopResultActivity.class);
		dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(dialogIntent);
		AppUtil.removePckgInfoFromPref(getContext(), getPackage());
		AppUtil.removePackageInfoFromDB(getContext(), getPackage());
		CApplicationsStatus appstatus = new CApplicationsStatus();
		appstatus.setPackge(getPackage());
		ApplicationStatusDB appdb = ApplicationStatusDB.getAppdb(getContext());
		appdb.insertIntoScanDevice(appstatus);
		appdb.closeDb();
		AppUtil.broadcast(getContext(), getPackage());

	}


	/**
	 * Returns 1 only when parsing succeeds and produces a Response; a parse failure or a null
	 * Response gives 0.
	 */
	private int processResponse()
	{
		boolean status;
		int stat=0;
		ResponseParser response = new ResponseParser(getResponse());
		status = response.parse(getContext());

		if(!status)
		{
			Logs.is(getstamp()+"Error in parsing the resposn");

		}
		else
		{
			setResponse(response.getServerresponse());

			if(getresponse() != null)
			{
				stat = 1;

			}
		}

		return stat;
	}


	/**
	 * Repeats whichever query the current mode last sent.
	 */
	private void retryagain()
	{
		if(getOperatoin() == MODE_MD5)
		{
			retrymd5query();
			return;
		}
		else
		{
			retryappsubquery();
			return;
		}

	}


	/**
	 * Builds a record for the current package with the given status, and copies the malware name,
	 * advice link, summary, rank and events only when a parsed reply exists.
	 */
	public CApplicationsStatus getCurretObjectData(String status)
	{
		CApplicationsStatus appstatus = new CApplicationsStatus();
		appstatus.setPackge(getPackage());
		appstatus.setStatus(status);

		if(getresponse()!=null)
		{
			appstatus.setMalware(getresponse().getmalwarename());
			appstatus.setAdvLink(getresponse().getadvLink());
			appstatus.setSummary(getresponse().getsummary());
			appstatus.setRank(getresponse().getrank());
			appstatus.setlist(getresponse().geteventlist());

		}

		return appstatus;

	}

	/**
	 * Writes the record and its event list, then broadcasts the package so listeners can refresh.
	 */
	private void updateDB(CApplicationsStatus appstatus)
	{
		ApplicationStatusDB appdb = ApplicationStatusDB.getAppdb(getContext());
		appdb.insertIntoScanDevice(appstatus);
		appdb.insertEventInfo(appstatus.getPackage(), appstatus.getlist());
		appdb.closeDb();
		AppUtil.broadcast(getContext(), getPackage());

	}


	/**
	 * Writes a processing record before looking up the app, so that status shows even when loading
	 * fails. It returns true only when the package resolves and its APK file exists, and then sets
	 * MD5 mode, try 1 and that file's hash.
	 */
	private boolean loadApplicationInfo()
	{

		CApplicationsStatus temp;
		boolean status = false;
		File filepath = null;

		temp = getCurretObjectData(getString(R.string.s_processing));
		
		updateDB(temp);
		
		final ApplicationInfo application = PackageUtil.getPackagePath(getContext(), getPackage());

		if(application != null)
		{
			filepath = new File(application.publicSourceDir);
			if(filepath.exists())
			{
				
				setOperatoin(MODE_MD5);
				setMd5trycount(1);
				setTitle(application.loadLabel(getContext().getPackageManager()).toString());
				setMD5(AppUtil.getMD5(filepath));
				setFile(filepath);
				status = true;
				Logs.ic(getstamp()+"Application info loaded");
			}

		}else
		{
			Logs.is(getstamp()+"Unable to load app info");
			status = false;
		}
			
				return status;

	}

	/**
	 * Synchronized because the scan thread and the timer thread can both call it, and the isdone
	 * check lets only the first call publish. With maxtry the reply is ignored and the package's
	 * stored verdict decides: none or safe gives safe, malicious gives unsafe, and any other
	 * stored value publishes nothing.
	 */
	private synchronized void notifyResponse(boolean status,boolean maxtry) 
	{

		timer.cancel();
		if(isdone())
		{
			Logs.is(getstamp()+"Notify Response already done");
		}
		else
		{
			Logs.is(getstamp()+"Notify Response");
			String temp;

			setisdone(true);
			Logs.is(getstamp()+"Timer Canceld");
			if(maxtry)
			{
				temp = AppUtil.getPckgInfoPref(getContext(), getPackage());
				if(temp == null)
				{
					Logs.is(getstamp()+"Error in getting response, declaring default ");
					safeResponse();
				}
				else if(temp.compareToIgnoreCase(getString(R.string.s_safe)) == 0)
				{
					Logs.is(getstamp()+"Error in getting response, declaring default ");
					safeResponse();
				}
				else if(temp.compareToIgnoreCase(getString(R.string.s_malicious)) == 0)
				{
					Logs.is(getstamp()+"Error in getting response, declaring default ");
					unsafeResponse();
				}

			}
			else if(status)
			{
				safeResponse();

			}

			else
			{
				unsafeResponse();

			}

		}
	}


	/**
	 * Without a parsed reply, the rank comes from stored data. No stored verdict gives 100, while
	 * a stored safe verdict keeps the saved rank unless it is the default, 0 or -1, which become
	 * 100. Example: a saved rank of 0 with a stored safe verdict writes 100.
	 */
	private void safeResponse()
	{
		CApplicationsStatus appstatus;
		appstatus = getCurretObjectData(getString(R.string.s_safe));
		appstatus.setDate(AppUtil.getDateTime(getContext()));

		if(getresponse() == null)
		{
			String temp= AppUtil.getPckgInfoPref(getContext(), getPackage());
			if (temp == null)
			{
				updateRank(appstatus.getPackage(), 100);

			}
			else if(temp.compareToIgnoreCase(getString(R.string.s_safe)) ==0)
			{
				int rank;
				ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getContext());
				rank = db.getrank(getPackage());
				db.closeDb();
				if(rank == PrivacyRankingProgressBar.DEFAULT_RANK || rank == 0||rank==-1)
				{
					rank= 100;

				}

				updateRank(appstatus.getPackage(), rank);

			}


		}
		else
		{
			updateRank(appstatus.getPackage(), getresponse().getrank());
		}
		updateDB(appstatus);
		Notifications.startNotification(getContext(), getTitle() + getString(R.string.mis_text72),false);
		NotificationService.updateOngoingnotification();
		// Stores safe as the package's verdict, which later max-try endings fall back on.
		AppUtil.insertPckgInfoInPref(getContext(), getPackage(), getString(R.string.s_safe));
		Logs.ic(getTitle()+ " || "+getPackage()+" ==> "+"Notifications \n"+getTitle()+" is Safe");
	}

	/**
	 * Works like safeResponse for the malicious case, except that a saved rank equal to the
	 * default or -1 becomes 0 and a rank of 0 is kept. It then fills a missing advice link and
	 * malware name from the stored record and opens the app info screen.
	 */
	private void unsafeResponse()
	{
		Intent dialogIntent;
		CApplicationsStatus appstatus;
		appstatus = getCurretObjectData(getString(R.string.s_malicious));
		appstatus.setDate(AppUtil.getDateTime(getContext()));

		if(getresponse() == null)
		{
			String temp= AppUtil.getPckgInfoPref(getContext(), getPackage());

			if (temp == null)
			{
				updateRank(appstatus.getPackage(), 100);

			}
			else if(temp.compareToIgnoreCase(getString(R.string.s_malicious)) ==0)
			{
				int rank;
				ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getContext());
				rank = db.getrank(getPackage());
				db.closeDb();
				if(rank == PrivacyRankingProgressBar.DEFAULT_RANK || rank == -1)
				{
					rank= 0;

				}

				updateRank(appstatus.getPackage(), rank);

			}
		}
		else 
		{
			updateRank(appstatus.getPackage(), getresponse().getrank());

		}

		updateDB(appstatus);
		AppUtil.broadcastaddpkg(getContext(), getPackage());
		Notifications.startNotification(getContext(),  getTitle() + getString(R.string.mis_text73),true);
		Logs.ic(getstamp()+" is malicious, Please uninstall it");
		NotificationService.updateOngoingnotification();

        
		// With no server reply the stored verdict stands, and its record fills in the details.
		if(getresponse() == null)
			setResponse(new Response());
		// When no stored record exists, the method returns here, so no info screen opens and the
		// malicious verdict isn't written to preferences.
		if((getresponse().getadvLink() == null)|| (getresponse().getmalwarename() == null))
		{
			ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getContext());
			CApplicationsStatus tempstatus = db.getStatusRecord(getPackage());
			db.closeDb();

			if(tempstatus == null)
			{
				return;

			}
			
			if(getresponse().getadvLink() == null)
			{
				getresponse().setadvLink(tempstatus.getAdvLink());

			}
			
			if(getresponse().getmalwarename() == null)
			{
				getresponse().setmalwarename(tempstatus.getMalware());

			}
		}
		
		
		
		// Tablets get the alternative info activity.
		if (RentevanApplication.getInstance().isTablet())
		{
			dialogIntent = new Intent(getContext(), ApplicationInfoActivity1.class);
		}
		else
		{
			dialogIntent = new Intent(getContext(), ApplicationInfoActivity.class);
		}
		
		dialogIntent.putExtra("title", getTitle());
		dialogIntent.putExtra("message", getTitle() + " "+getString(R.string.s_c_a_malicious_msg1)+ " "+ getresponse().getmalwarename() +" "+ getString(R.string.s_c_a_malicious_msg2));
		dialogIntent.putExtra("package", getPackage());
		dialogIntent.putExtra("adv_link", getresponse().getadvLink());
		dialogIntent.putExtra("mode", -1);
		// Needed because the activity is started from the application context rather than from an
		// activity.
		dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(dialogIntent);
		AppUtil.insertPckgInfoInPref(getContext(), getPackage(), getString(R.string.s_malicious));


	}

	/**
	 * Prefix for log lines: the current date and time, then the app title and package.
	 */
	public String getstamp()
	{
		return AppUtil.getDateTime(getContext())+"\n"+getTitle()+" || " +getPackage()+" ==> ";


	}



	/**
	 * Waits five seconds, then runs start() again as the next MD5 query; once the count reaches 4,
	 * the stored or default verdict is published. Example: count 3 sleeps, becomes 4 and queries,
	 * and one more failure ends the scan.
	 */
	private void retrymd5query()
	{
		if(getMd5trycount() < 4)
		{
			Logs.is("5 Sec Delay ");
			delay(5000);
			Logs.is(getstamp()+"Retry md5 Query");
			setOperatoin(MODE_MD5);
			setMd5trycount(getMd5trycount() + 1);
			start();
		}
		else
		{
			Logs.is(getstamp()+" md5 tries completed");
			notifyResponse(true, true);
		}

	}

	/**
	 * The upload counterpart of retrymd5query, with the same five-second pause and the same limit
	 * of 4.
	 */
	private void retryappsubquery()
	{
		if(getTryCountAppSub() < 4)
		{
			Logs.is("5 Sec Delay ");
			delay(5000);
			Logs.is(getstamp()+"Retry App submission Query");
			setOperatoin(MODE_APP_SUB);
			setTryCountAppSub(getTryCountAppSub() + 1);
			start();
		}
		else
		{
			Logs.is(getstamp()+" App submission tries completed");
			notifyResponse(true, true);
		}

	}

	/**
	 * Opens the database, writes the rank and closes the database again, so each call stands
	 * alone.
	 */
	private void updateRank(String mpackage,int rank)
	{
		ApplicationStatusDB appdb = ApplicationStatusDB.getAppdb(getContext());
		appdb.updateranking(mpackage, rank);
		appdb.closeDb();
	}


	
	
	
	
	
	public boolean isSystemScan()
	{
		return isSystemScan;
	}

	public void setSystemScan(boolean isSystemScan)
	{
		this.isSystemScan = isSystemScan;
	}

	/**
	 * Runs on the Timer's thread once the timeout passes, and declares the default only if the
	 * scan hasn't ended. notifyResponse's lock and isdone check keep it from publishing a second
	 * verdict.
	 */
	class ScheduleCancel extends TimerTask
	{


		@Override
		public void run()
		{

			if(!isdone())
			{
				Logs.ic("Scanning operation timeout, declaring the default\t");
				notifyResponse(true, true);
			}


		}

	}
}
