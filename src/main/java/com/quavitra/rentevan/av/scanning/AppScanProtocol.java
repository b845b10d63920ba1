/*
 * Runs the server scan of one installed package and records a safe or malicious verdict. start()
 * first loads the APK and arms a 13-minute timeout, then queries the server with the APK's MD5.
 * Depending on the reply, it uploads the whole APK, sleeps for a server-given wait, or retries.
 * Each retry calls start() again on the same thread, with per-mode counters capped at four tries.
 * Every path ends in notifyResponse, which writes status, rank, preferences and notifications, and
 * then sets isdone so that a later call, including one from the timeout task, does nothing.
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
import com.quavitra.rentevan.av.PollingService;
import com.quavitra.rentevan.av.R;
import com.quavitra.rentevan.av.StopResultActivity;
import com.quavitra.rentevan.av.privacydashboard.widget.PrivacyRankingProgressBar;
import com.quavitra.rentevan.av.util.AppUtil;
import com.quavitra.rentevan.av.util.Notifications;
import com.quavitra.rentevan.av.util.PackageUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class AppScanProtocol {

	private File mFile;
	private String mD5, mPackage, mTitle, mResponse;
	/**
	 * Stays -1 until a wait reply sets it, so a no-results reply after the deeper scan, with no
	 * wait ever received, goes straight to the default verdict.
	 */
	private long mWaitingtime = -1;
	/**
	 * operation selects MODE_MD5 or MODE_APP_SUB for the next postToServer. The two counters are
	 * the current try number in each mode; retries increment them.
	 */
	private int mTrycountmd5, mTrycountappsub, operation;
	private Response respobj;
	private boolean isDeeperscandone;
	private static final int MODE_MD5 = 1, MODE_APP_SUB = 2;
	/**
	 * isSetting marks the first start() so setup runs once. isdone is checked by notifyResponse
	 * and the timeout task so that only one verdict is applied.
	 */
	private boolean isSetting, isdone;
	private Timer timer;
	/**
	 * 780000 ms is 13 minutes, counted from the first start() across all retries and waits.
	 */
	private static final long SCAN_TIMEOUT_MILLIS = 780000;
	private boolean ignore = false;

	public void setisdeeperscandone(boolean flag) {
		this.isDeeperscandone = flag;
	}

	public boolean isDeeperscandone() {
		return isDeeperscandone;
	}

	public void setisdone(boolean flag) {
		this.isdone = flag;
	}

	public boolean isdone() {
		return isdone;
	}

	public void setSettings(boolean flag) {
		isSetting = flag;
	}

	public void setOperatoin(int operation) {
		this.operation = operation;
	}

	public void setMd5trycount(int trycount) {
		this.mTrycountmd5 = trycount;
	}

	public void setTryCountAppSub(int trycount) {
		this.mTrycountappsub = trycount;
	}

	public void setWaitingTime(long time) {
		this.mWaitingtime = time;
	}

	public void setMD5(String md5) {
		this.mD5 = md5;
	}

	public void setPackage(String pack) {
		this.mPackage = pack;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public void setResponse(String response) {
		this.mResponse = response;
	}

	public Response getresponse() {
		return this.respobj;
	}

	public void setResponse(Response respobj) {
		this.respobj = respobj;
	}

	public void setFile(File file) {
		this.mFile = file;
	}

	public String getResponse() {
		return mResponse;
	}

	public int getOperatoin() {
		return operation;
	}

	public int getMd5trycount() {
		return mTrycountmd5;
	}

	public int getTryCountAppSub() {
		return mTrycountappsub;
	}

	public long getWaitingtime() {
		return mWaitingtime;
	}

	public String getMd5() {
		return mD5;
	}

	public String getPackage() {
		return mPackage;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * Uses the application-wide context, so the protocol holds no Context of its own and can run
	 * off the UI thread.
	 */
	public Context getContext() {
		return RentevanApplication.getRentevanContext();
	}

	public File getFile() {
		return mFile;
	}

	public boolean isSettings() {
		return isSetting;
	}

	public boolean isThreadInterrupted() {
		return Thread.currentThread().isInterrupted();
	}

	public void ignore(boolean flag) {
		this.ignore = flag;
	}

	public boolean isignore() {
		return ignore;
	}

	/**
	 * Blocks the calling thread; an interrupt only ends the sleep early and is otherwise ignored.
	 */
	public static void delay(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			// Do Nothing
		}
	}

	private String getString(int id) {
		return getContext().getString(id);
	}

	/**
	 * Must be called first with isSettings true, because that call creates the timer that the
	 * verdict paths later cancel and loads the package, MD5 and file that every query uses. Result
	 * codes: -1 gives the default verdict, 0 is a failed MD5 post, 1 is a reply to parse, and 2 is
	 * a failed upload.
	 */
	public void start() {
		if (isSettings()) {
			setSettings(false);
			timer = new Timer();
			timer.schedule(new ScheduleCancel(), SCAN_TIMEOUT_MILLIS);
			Logs.is("Timeout Timer Started for 13 minutes ");
			// An unresolvable package yields the error verdict immediately, without any server
			// traffic.
			if (!loadApplicationInfo()) {
				notifyResponse(true, true);
				return;
			}
		}
		int responsecode = postToServer();
		switch (responsecode) {
		case -1:
			notifyResponse(true, true);
			break;
		case 0:
			// Retry only for md5 query
			retrymd5query();
			break;
		case 1:
			int code = processResponse();
			takeaction(code);
			break;
		case 2:
			retryappsubquery();
			break;
		}
	}

	/**
	 * Returns 1 by default, so a successful post in either mode falls through to parsing. Only a
	 * failed MD5 post gives 0, a failed upload gives 2, and a disallowed network type or an
	 * invalid file size gives -1 with no upload attempt.
	 */
	private int postToServer() {
		int result = 1;
		HttpPostResponse http = new HttpPostResponse(getContext());
		if (getOperatoin() == MODE_MD5) {
			Logs.is(getstamp() + "MD5 query No " + getMd5trycount());
			Logs.is(getstamp() + "MD5 is " + getMd5());
			Logs.is(getstamp() + " Sending MD5 to the server");
			ResponseStatus rs = http.postToServer(getMd5(), getPackage());
			if (!rs.getStatus()) {
				result = 0;
			} else {
				setResponse(rs.getResponse());
				Logs.is(getstamp() + "Server response is \n" + rs.getResponse());
			}

		} else {
			// The network-type check applies only to uploads; MD5 queries are sent on any network.
			if (!NetworkUtil.isnetworktypeAllowed(getContext())) {
				Logs.is(getstamp() + "Network type is not allowed, declaring default");
				result = -1;
			} else {
				Logs.is(getstamp() + "Uploading file size is : " + FileUtil.getFileSize(getFile().length()));
				if (!FileUtil.isvalidfile(getFile().length())) {
					Logs.is(getstamp() + "File size is greater than 20MB, declaring default");
					result = -1;
				} else {
					// The deeper-scan notifications appear only on the first upload try, not on
					// retries that raise the count to 2 or more.
					if (getTryCountAppSub() <= 1) {
						Notifications.startNotification(getContext(), getString(R.string.n_deeperscan_msg1) + " "
								+ getTitle() + " " + getString(R.string.n_deeperscan_msg2), false);
						delay(1000);
						Notifications.startNotification(getContext(), getTitle() + " " + getString(R.string.n_deeperscan_msg), false);
						Logs.is(getstamp() + " runing deeper scan");
					}
					Logs.is(getstamp() + "Uploading package, try no " + getTryCountAppSub());
					ResponseStatus rs = http.postToServer(getFile(), getMd5());
					if (!rs.getStatus())
						result = 2;
					else {
						setResponse(rs.getResponse());
						Logs.is(getstamp() + "Server response is \n" + rs.getResponse());
						// continue to process the response
					}
				}
			}
		}
		return result;
	}

	private void takeaction(int code) {
		switch (code) {
		case 0:
			retryagain();
			break;
		case 1:
			handleresponse();
			break;
		}
	}

	/**
	 * Matches the status text against resource strings in order, and the first string contained
	 * wins. A null parsed response or an error status retries in the current mode.
	 */
	private void handleresponse() {
		if (getresponse() == null)
			retryagain();
		else if (getresponse().getstatus().contains(getString(R.string.server_safe_msg)))
			notifyResponse(true, false);

		else if (getresponse().getstatus().contains(getString(R.string.server_malicious_msg)))
			notifyResponse(false, false);

		else if (getresponse().getstatus().contains(getString(R.string.server_error_msg))) {
			Logs.is(getstamp() + "Got Error response, Retrying");
			retryagain();
		} else {
			// Statuses matching none of the listed strings fall through with no action, so no
			// verdict or retry is issued from here.
			if (getresponse().getstatus().contains(getString(R.string.server_no_results_msg))) {
				Logs.is(getstamp() + "No Results from server ");
				onNoresponse();
			} else if (getresponse().getstatus().contains(getString(R.string.server_wait_msg))) {
				onwaitresponse();
			} else if (getresponse().getstatus().contains(getString(R.string.server_stop_msg))) {
				onstopresponse();
			}
		}
	}

	/**
	 * The wait time in seconds arrives in the malware-name field of the reply. If it does not
	 * parse, 200 is used. A reply of "-1", or reaching MD5 try 4, ends with the default verdict.
	 */
	private void onwaitresponse() {

		try {
			long time = Long.parseLong(getresponse().getmalwarename());
			setWaitingTime(time);
			Logs.is(getstamp() + "set wait time  " + time);
		} catch (Exception e) {
			e.printStackTrace();
			Logs.is(getstamp() + "Unabel to parse wait response, waiting time is default " + 200);
			setWaitingTime(200);
		}

		if (getMd5trycount() >= 4 || getWaitingtime() == -1) {
			Logs.is(getstamp() + "number of tries completed ");
			notifyResponse(true, true);
		} else
			setuptimer();
	}

	/**
	 * Despite the name, no timer is scheduled: it sleeps for the wait time on this thread, so 30
	 * becomes a 30000 ms sleep, and then re-queries the MD5 with the next try number.
	 */
	public void setuptimer() {

		Logs.is(getstamp() + "Timer Scheduled ," + "Time is " + getWaitingtime());
		delay(1000 * getWaitingtime());
		setOperatoin(MODE_MD5);
		setMd5trycount(getMd5trycount() + 1);
		start();
	}

	/**
	 * The first no-results reply to an MD5 query triggers one full APK upload. After that,
	 * including a no-results reply to the upload, it falls back to waiting and re-querying the
	 * MD5, unless the tries are used up or no wait time was ever given.
	 */
	private void onNoresponse() {
		if (getOperatoin() == MODE_MD5 && !isDeeperscandone()) {
			setisdeeperscandone(true);
			setOperatoin(MODE_APP_SUB);
			setTryCountAppSub(1);
			start();
		} else {
			if (getMd5trycount() >= 4 || getWaitingtime() == -1) {
				Logs.is(getstamp() + "number of tries completed ");
				notifyResponse(true, true);
			} else {
				setuptimer();
			}
		}
	}

	/**
	 * A stop reply ends the scan without a safe or malicious verdict. The package's stored
	 * preference and record are removed and replaced by a bare record holding only the package
	 * name.
	 */
	private void onstopresponse() {
		setisdone(true);
		timer.cancel();
		Logs.is(getstamp() + "Timer Canceld");
		Intent intent = new Intent(getContext(), StopResultActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
		AppUtil.removePckgInfoFromPref(getContext(), getPackage());
		AppUtil.removePackageInfoFromDB(getContext(), getPackage());
		CApplicationsStatus app = new CApplicationsStatus();
		app.setPackge(getPackage());
		ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getContext());
		db.insertIntoScanDevice(app);
		db.closeDb();
		AppUtil.broadcast(getContext(), getPackage());
	}

	/**
	 * Returns 1 only when parsing succeeds and yields a non-null Response; otherwise 0 makes
	 * takeaction retry.
	 */
	private int processResponse() {
		int code = 0;
		ResponseParser parser = new ResponseParser(getResponse());
		boolean isparsed = parser.parse(getContext());
		if (!isparsed)
			Logs.is(getstamp() + "Error in parsing the resposn");
		else {
			setResponse(parser.getServerresponse());
			if (getresponse() != null)
				code = 1;
		}
		return code;
	}

	private void retryagain() {
		if (getOperatoin() == MODE_MD5)
			retrymd5query();
		else
			retryappsubquery();
	}

	/**
	 * Without a parsed response, only the package and status are set, which is the case for the
	 * processing record and for error verdicts.
	 */
	public CApplicationsStatus getCurretObjectData(String stat) {
		CApplicationsStatus app = new CApplicationsStatus();
		app.setPackge(getPackage());
		app.setStatus(stat);
		if (getresponse() != null) {
			app.setMalware(getresponse().getmalwarename());
			app.setAdvLink(getresponse().getadvLink());
			app.setSummary(getresponse().getsummary());
			app.setRank(getresponse().getrank());
			app.setlist(getresponse().geteventlist());
		}
		return app;
	}

	private void updateDB(CApplicationsStatus app) {
		ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getContext());
		db.insertIntoScanDevice(app);
		db.insertEventInfo(app.getPackage(), app.getlist());
		db.closeDb();
		AppUtil.broadcast(getContext(), getPackage());
	}

	/**
	 * Writes a "processing" record before resolving the APK, so the UI can show the scan as
	 * pending even if loading then fails. Returns true only when the package resolves and its APK
	 * file exists.
	 */
	private boolean loadApplicationInfo() {
		boolean result = false;
		CApplicationsStatus app = getCurretObjectData(getString(R.string.s_processing));
		updateDB(app);
		// Setting application info
		ApplicationInfo info = PackageUtil.getPackagePath(getContext(), getPackage());
		if (info != null) {
			File mfile = new File(info.publicSourceDir);
			if (mfile.exists()) {
				setOperatoin(MODE_MD5);
				setMd5trycount(1);
				setTitle(info.loadLabel(getContext().getPackageManager()).toString());
				setMD5(AppUtil.getMD5(mfile));
				setFile(mfile);
				result = true;
				Logs.ic(getstamp() + "Application info loaded");
			}
		} else {
			Logs.is(getstamp() + "Unable to load app info");
			result = false;
		}
		return result;
	}

	private synchronized void notifyResponse(boolean isSafe, boolean error) {
		// Only the first verdict counts; the timeout and the scan thread may both get here.
		if (isdone())
			return;
		// On error, isSafe is ignored and the verdict comes from the package's stored preference:
		// none or safe gives safe, and malicious gives malicious.
		if (error) {
			String status = AppUtil.getPckgInfoPref(getContext(), getPackage());
			if (status == null) {
				Logs.is(getstamp() + "Error in getting response, declaring default ");
				safeResponse();
			} else {
				if (status.compareToIgnoreCase(getString(R.string.s_safe)) == 0) {
					Logs.is(getstamp() + "Error in getting response, declaring default ");
					safeResponse();
				} else if (status.compareToIgnoreCase(getString(R.string.s_malicious)) == 0) {
					Logs.is(getstamp() + "Error in getting response, declaring default ");
					unsafeResponse();
				}
			}

		} else {
			if (isSafe)
				safeResponse();
			else
				unsafeResponse();
		}
	}

	private void safeResponse() {
		CApplicationsStatus currentapp = getCurretObjectData(getString(R.string.s_safe));
		currentapp.setDate(AppUtil.getDateTime(getContext()));

		// A null response means an error verdict. The rank then comes from stored data: 100 for an
		// unseen package, or the stored rank with DEFAULT_RANK, 0 or -1 replaced by 100.
		if (getresponse() == null) {
			// setting rank here
			String status = AppUtil.getPckgInfoPref(getContext(), getPackage());
			if (status == null) {
				updateRank(currentapp.getPackage(), 100);
			} else {
				if (status.compareToIgnoreCase(getString(R.string.s_safe)) == 0) {
					int rank;
					ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getContext());
					rank = db.getrank(getPackage());
					db.closeDb();
					if (rank == PrivacyRankingProgressBar.DEFAULT_RANK || rank == 0 || rank == -1)
						rank = 100;
					updateRank(currentapp.getPackage(), rank);
				}
			}
		} else
			updateRank(currentapp.getPackage(), getresponse().getrank());

		updateDB(currentapp);

		Notifications.startNotification(getContext(), getTitle() + getString(R.string.mis_text72), false);

		NotificationService.updateOngoingnotification();
		AppUtil.insertPckgInfoInPref(getContext(), getPackage(), getString(R.string.s_safe));

		ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getContext());
		int totalpendingapps = db.gettotalpendingapps();
		db.closeDb();
		// While other apps are still pending, PollingService is restarted with "next" set so that
		// it continues with them.
		if (totalpendingapps > 0) {
			Intent newintent = new Intent(getContext(), PollingService.class);
			newintent.putExtra("next", true);
			getContext().startService(newintent);
		}
		AppUtil.broadcast(getContext(), getPackage());
		// Cancelling the timeout is needed because the task would otherwise still fire later,
		// although isdone would stop it from issuing a second verdict.
		timer.cancel();
		Logs.is(getstamp() + "Notify Response");
		setisdone(true);
		Logs.is(getstamp() + "Timer Canceld");
		Logs.ic(getstamp() + "Notifications \n" + getTitle() + " is Safe");
	}

	private void unsafeResponse() {
		AppUtil.broadcastMaliciousApps(getContext());
		CApplicationsStatus app = getCurretObjectData(getString(R.string.s_malicious));
		app.setDate(AppUtil.getDateTime(getContext()));

		// For an error verdict on an already-malicious package, the stored malware name and advice
		// link are wrapped in a new Response. The activity extras below read them through
		// getresponse(). Missing ranks (DEFAULT_RANK or -1) become 0.
		if (getresponse() == null) {
			// setting rank here
			String status = AppUtil.getPckgInfoPref(getContext(), getPackage());
			if (status == null) {
				updateRank(app.getPackage(), 100);
			} else {
				if (status.compareToIgnoreCase(getString(R.string.s_malicious)) == 0) {
					ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getContext());
					CApplicationsStatus record = db.getStatusRecord(getPackage());
					int rank = db.getrank(getPackage());
					Response resp = new Response();
					resp.setadvLink(record.getAdvLink());
					resp.setmalwarename(record.getMalware());
					setResponse(resp);
					db.closeDb();
					if (rank == PrivacyRankingProgressBar.DEFAULT_RANK || rank == -1)
						rank = 0;
					updateRank(app.getPackage(), rank);
				}
			}
		} else {
			updateRank(app.getPackage(), getresponse().getrank());
		}

		updateDB(app);
		AppUtil.broadcastaddpkg(getContext(), getPackage());

		Notifications.startNotification(getContext(), getTitle() + getString(R.string.mis_text73), true);

		Logs.ic(getstamp() + " is malicious, Please uninstall it");

		// showing activity
		NotificationService.updateOngoingnotification();
		AppUtil.broadcast(getContext(), getPackage());

		Intent intent;
		// Tablets get the alternate activity; both receive the same extras, with mode -1.
		if (RentevanApplication.getInstance().isTablet())
			intent = new Intent(getContext(), ApplicationInfoActivity1.class);
		else
			intent = new Intent(getContext(), ApplicationInfoActivity.class);

		intent.putExtra("title", getTitle());
		intent.putExtra("message", getTitle() + " " + getString(R.string.s_c_a_malicious_msg1) + " " + getresponse().getmalwarename() + " "
				+ getString(R.string.s_c_a_malicious_msg2));
		intent.putExtra("package", getPackage());
		intent.putExtra("adv_link", getresponse().getadvLink());
		intent.putExtra("mode", -1);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
		// updating pref
		AppUtil.insertPckgInfoInPref(getContext(), getPackage(), getString(R.string.s_malicious));
		timer.cancel();
		Logs.is(getstamp() + "Notify Response");
		setisdone(true);
		Logs.is(getstamp() + "Timer Canceld");

		ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getContext());
		int totalpendingapps = db.gettotalpendingapps();
		db.closeDb();
		if (totalpendingapps > 0) {
			Intent newintent = new Intent(getContext(), PollingService.class);
			newintent.putExtra("next", true);
			getContext().startService(newintent);
		}
	}

	/**
	 * Prefix for every log line, so interleaved scans of different packages can be told apart.
	 */
	public String getstamp() {
		return AppUtil.getDateTime(getContext()) + "\n" + getTitle() + " || " + getPackage() + " ==> ";
	}

	/**
	 * Tries are numbered from 1, so at most four MD5 posts are made. Try 4 failing gives the
	 * default verdict, and each earlier failure waits 5 seconds and recurses through start().
	 */
	private void retrymd5query() {
		if (getMd5trycount() >= 4) {
			Logs.is(getstamp() + " md5 tries completed");
			notifyResponse(true, true);
		} else {
			Logs.is("5 Sec Delay ");
			delay(5000);
			Logs.is(getstamp() + "Retry md5 Query");
			setOperatoin(MODE_MD5);
			setMd5trycount(getMd5trycount() + 1);
			start();
		}
	}

	/**
	 * Same rule as the MD5 retries, applied to uploads: four upload tries at most, 5 seconds
	 * apart.
	 */
	private void retryappsubquery() {
		if (getTryCountAppSub() >= 4) {
			Logs.is(getstamp() + " App submission tries completed");
			notifyResponse(true, true);
		} else {
			Logs.is("5 Sec Delay ");
			delay(5000);
			Logs.is(getstamp() + "Retry App submission Query");
			setOperatoin(MODE_APP_SUB);
			setTryCountAppSub(getTryCountAppSub() + 1);
			start();
		}
	}

	private void updateRank(String pkg, int rank) {
		ApplicationStatusDB db = ApplicationStatusDB.getAppdb(getContext());
		db.updateranking(pkg, rank);
		db.closeDb();
	}

	/**
	 * Runs on the Timer's own thread, in parallel with the scan thread, which may still be
	 * sleeping or retrying. The isdone checks here and in notifyResponse keep the timeout from
	 * applying a second verdict.
	 */
	class ScheduleCancel extends TimerTask {

		@Override
		public void run() {
			if (!isdone()) {
				Logs.ic("Scanning operation timeout, declaring the default\t");
				notifyResponse(true, true);
			}
		}

	}

}
