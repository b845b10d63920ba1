/*
 * Drives the cloud anti-virus flows end to end under Robolectric against the local CloudServer.
 * Each test starts a flow through the screen, broadcast or service that a user or the system would
 * trigger. It then polls until the database, the ongoing notification or the next started activity
 * shows the outcome. setUp resets Host and the server's record of requests, so received() counts
 * only the current test's posts. The helpers read the status database and the notification, and
 * `row` seeds database rows directly to model states left behind by earlier scans.
 */
package com.quavitra.rentevan.av;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavitra.rentevan.av.privacydashboard.MalAppsPrivacyMeter;
import com.quavitra.rentevan.av.util.AppUtil;
import com.rentevan.baseproject.db.ApplicationStatusDB;
import com.rentevan.baseproject.util.FileUtil;
import com.rentevan.baseproject.util.httputil.httpparser.Response;
import com.rentevan.baseproject.util.httputil.httpparser.ResponseParser;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cloudserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The cloud anti-virus jobs, each started where the user starts it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudScanTest {
	/**
	 * The server's verdicts for these packages, as the tests assert them: NOTES is Safe with rank
	 * 85, FLASH is Safe with rank 40 and GAME is Malicious with rank 0.
	 */
	static final String NOTES = "com.example.notes", FLASH = "com.example.flashlight", GAME = "com.example.freegame";

	@Before
	public void setUp() throws Exception {
		CloudServer.start();
		// Clears requests left from a previous test, so counts such as one "/scan/batch" post
		// start from zero.
		CloudServer.clearReceived();
		Host.reset();
		// The network starts as on; the mobile test turns it off to check that nothing is
		// uploaded.
		Host.network(true);
	}

	@After
	public void tearDown() throws Exception {
		// Ends the ongoing notification's service so its static fields do not outlive this app.
		Host.app().stopService(new Intent(Host.app(), NotificationService.class));
		// Lets background posts finish before the server stops, so they do not fail against a
		// closed server and spill into the next test.
		Host.settle(300, 20000);
		CloudServer.stop();
	}

	static ApplicationStatusDB db() {
		return ApplicationStatusDB.getAppdb(Host.app());
	}

	/**
	 * Reads the "status" column of the package's row. The tests expect null once a Stop reply has
	 * cleared the row.
	 */
	static String status(String pkg) {
		return db().getStatusRecord("status", pkg);
	}

	/**
	 * Polls for up to 30 seconds. Each round runs the services Host has started, drains the main
	 * looper and sleeps 50 ms. The condition is checked before the deadline, so a last round that
	 * succeeds still passes. The settle after the loop lets trailing work end before the caller
	 * asserts.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Host.runServices();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		Host.settle(300, 20000);
	}

	/** The system's package broadcast, handed to the manifest's receiver (Robolectric's filters drop its data). */
	static void packageBroadcast(String action, String pkg) {
		// The receiver reads the package name from the "package:" data URI, as it does from the
		// system broadcast.
		new ApplicationInstallationReciever().onReceive(Host.app(), new Intent(action, Uri.parse("package:" + pkg)));
	}

	/** Installs pkg and tells the app, as the system does, with the first-launch scan already done. */
	static void install(String pkg, String label) throws Exception {
		// Without this flag, the app would run a whole-device batch scan in addition to the
		// single-app scan under test.
		AppUtil.firstimemd5scandevice(Host.app(), true);
		Host.installApp(pkg, label);
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, pkg);
	}

	static Notification ongoing() {
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(NotificationService.RENTEVAN_NOTIFICATION_BAR_ID);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Pops the next started activity of any class. The overload below asks Host for the next one
	 * of a given class.
	 */
	static Intent nextActivity() {
		return shadowOf(Host.app()).getNextStartedActivity();
	}

	static Intent nextActivity(Class<?> c) {
		return Host.nextStartedActivity(c);
	}

	static void installSamples() throws Exception {
		Host.installApp(NOTES, "Notes");
		Host.installApp(FLASH, "Flashlight");
		Host.installApp(GAME, "Free Game");
	}

	/** Taps the scan button of the expanded Cloud AV panel, with the first-launch scan already done. */
	static ActivityController<RentevanUI> startScanFromHome() throws Exception {
		AppUtil.firstimemd5scandevice(Host.app(), true);
		installSamples();
		ActivityController<RentevanUI> c = Robolectric.buildActivity(RentevanUI.class).setup();
		// The first click expands the Cloud AV panel, which makes the start button reachable, so
		// the order of the two clicks matters.
		c.get().findViewById(R.id.bcloudantivirus).performClick();
		c.get().findViewById(R.id.ca_startscan).performClick();
		return c;
	}

	// Job 1: the scan button of the Cloud AV panel scans every user app in one batch.
	@Test
	public void scanButtonScansTheDeviceAndPanelShowsTheThreat() throws Exception {
		RentevanUI home = startScanFromHome().get();
		// The batch scan runs on a background thread, so the test waits for it before reading the
		// server's record.
		Host.settle(1000, 60000);

		List<Map<String, String>> sent = CloudServer.received("/scan/batch");
		assertEquals(1, sent.size());
		// All three sample apps go in one request whose md5 field holds the hashes separated by
		// spaces: three hashes, one post.
		assertEquals(3, sent.get(0).get("md5").trim().split(" ").length);
		assertEquals("Safe", status(NOTES));
		assertEquals(85, db().getrank(NOTES));
		assertEquals("Malicious", status(GAME));
		assertEquals(0, db().getrank(GAME));
		// The progress bar ends at 100, and the result layout replaces the progress layout.
		assertEquals(100, ((ProgressBar) home.findViewById(R.id.ca_progressbar)).getProgress());
		assertEquals(View.VISIBLE, home.findViewById(R.id.ca_layout1).getVisibility());
		assertEquals("Your device is at risk: 1 malicious apps found.", text(home, R.id.ca_status));
		assertEquals("Tap for details", text(home, R.id.ca_threat_details));
		home.findViewById(R.id.ca_threat_details).performClick();
		// The threat link opens the malicious apps list.
		assertEquals(MalAppsPrivacyMeter.class.getName(), nextActivity(MalAppsPrivacyMeter.class).getComponent().getClassName());
	}

	@Test
	public void stopButtonStopsARunningScan() throws Exception {
		RentevanUI home = startScanFromHome().get();
		// One round of services starts the scan, so the progress layout with the stop button is
		// showing before the click.
		Host.runServices();
		assertEquals(View.VISIBLE, home.findViewById(R.id.ca_progress_layout1).getVisibility());
		home.findViewById(R.id.ca_stopscan).performClick();
		Host.runServices();
		// The stop click ends the scan service at once and brings back the result layout.
		assertTrue(!RentevanApplication.getInstance().isServiceRunning());
		assertEquals("Scanning stopped", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, home.findViewById(R.id.ca_layout1).getVisibility());
		// The stopped scan's thread may still post, so the test settles before tearDown stops the
		// server.
		Host.settle(1000, 30000);
	}

	@Test
	public void scanEndingWhileHomeIsStoppedLeavesNoStopButtonShown() throws Exception {
		ActivityController<RentevanUI> c = startScanFromHome();
		RentevanUI home = c.get();
		// The scan finishes while the home screen is stopped. On resume the screen must rebuild
		// its panels from the finished state instead of keeping the stale progress view.
		c.pause().stop();
		Host.settle(1000, 60000);
		assertTrue(!RentevanApplication.getInstance().isServiceRunning());
		c.start().resume();
		assertEquals(View.GONE, home.findViewById(R.id.ca_progress_layout1).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.ca_layout1).getVisibility());
	}

	// Job 2: a newly installed app is scanned by its MD5.
	@Test
	public void installedSafeAppIsScannedAndNotified() throws Exception {
		install(NOTES, "Notes");
		waitFor(() -> "Safe".equals(status(NOTES)));
		// The single-app path posts to "/scan/md5" with the package name, hash and version fields
		// of the installed package.
		Map<String, String> sent = CloudServer.received("/scan/md5").get(0);
		assertEquals(NOTES, sent.get("pkgname"));
		assertEquals("5bdda5780d3fe1f14f2e3cd2bc664686", sent.get("md5"));
		assertEquals("1", sent.get("versionCode"));
		assertEquals("1.0", sent.get("versionName"));
		assertEquals(85, db().getrank(NOTES));
		// The ongoing notification's ticker names the app and its verdict.
		assertEquals("Notes is safe.", ongoing().tickerText.toString());
	}

	@Test
	public void installedMaliciousAppOpensTheCardThatRemovesIt() throws Exception {
		install(GAME, "Free Game");
		waitFor(() -> "Malicious".equals(status(GAME)));
		// A malicious verdict opens the information card by itself, with the package name as the
		// "package" extra.
		Intent card = nextActivity(ApplicationInfoActivity.class);
		assertEquals(GAME, card.getStringExtra("package"));
		assertEquals("Free Game is malicious!", ongoing().tickerText.toString());
		Activity a = Robolectric.buildActivity(ApplicationInfoActivity.class, card).setup().get();
		assertEquals("Remove \"Free Game\"", text(a, R.id.dialogtitle));
		assertEquals("Free Game is infected with Android.Trojan.FakeGame and should be removed.", text(a, R.id.dialogmessage));
		// The card for a malicious app hides its OK button and leaves only the remove action.
		assertEquals(View.GONE, a.findViewById(R.id.okButton).getVisibility());
		a.findViewById(R.id.removeButton).performClick();
		Intent remove = shadowOf(a).getNextStartedActivity();
		// Remove asks the system to uninstall with a "package:" URI and closes the card.
		assertEquals(Intent.ACTION_DELETE, remove.getAction());
		assertEquals("package:" + GAME, remove.getDataString());
		assertTrue(a.isFinishing());
	}

	@Test
	public void unknownAppOnWifiIsUploadedAndTheReplyDecides() throws Exception {
		AppUtil.firstimemd5scandevice(Host.app(), true);
		String pkg = "com.example.upload";
		Host.installApp(pkg, "Upload");
		// Overwrites the installed package's file, so the bytes the app uploads are the ones
		// written here.
		try (FileOutputStream out = new FileOutputStream(Host.app().getPackageManager().getApplicationInfo(pkg, 0).publicSourceDir)) {
			out.write("sample-apk:upload TROJAN-PAYLOAD".getBytes(StandardCharsets.UTF_8));
		}
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, pkg);
		waitFor(() -> "Malicious".equals(status(pkg)));
		// An unknown hash on Wi-Fi leads to exactly one upload, and the malware name from the
		// upload reply is stored in the "malware" column.
		assertEquals(1, CloudServer.received("/scan/upload").size());
		assertEquals("Android.Trojan.Payload", db().getStatusRecord("malware", pkg));
	}

	@Test
	public void unknownAppOnMobileIsNotUploadedAndCountsAsSafe() throws Exception {
		// Off Wi-Fi an unknown app is not uploaded. It is stored as Safe with rank 100 instead.
		Host.network(false);
		install("com.example.unknown", "Unknown");
		waitFor(() -> "Safe".equals(status("com.example.unknown")));
		assertEquals(0, CloudServer.received("/scan/upload").size());
		assertEquals(100, db().getrank("com.example.unknown"));
	}

	@Test
	public void waitReplyMakesTheAppAskAgainAfterTheGivenSeconds() throws Exception {
		long start = System.currentTimeMillis();
		install("com.example.slowscan", "Slow");
		waitFor(() -> "Safe".equals(status("com.example.slowscan")));
		// Four md5 posts mean three Wait replies before the verdict. The 3000 ms lower bound shows
		// that the app paused between asks instead of retrying at once.
		assertEquals(4, CloudServer.received("/scan/md5").size());
		assertTrue(System.currentTimeMillis() - start >= 3000);
	}

	// Job 3: with three scans running, a new app waits in the queue until a scan finishes.
	@Test
	public void fourthAppIsQueuedAndScannedWhenAScanFinishes() throws Exception {
		Host.settle(300, 20000); // the process start's reset of stale states is done
		// Three rows in Processing fill all three scan slots, so the next install must be queued.
		for (String p : new String[] { "a.one", "a.two", "a.three" }) {
			row(p, "Processing");
		}
		install(NOTES, "Notes");
		// NOTES is queued without any md5 post.
		waitFor(() -> db().gettotalpendingapps() == 1);
		assertEquals("Queued", status(NOTES));
		assertEquals(NOTES, db().getpendingpackage());
		assertEquals(0, CloudServer.received("/scan/md5").size());

		// Deleting one Processing row frees a slot. FLASH's scan then runs, and its end starts
		// PollingService, which takes NOTES from the queue.
		db().deletePackageInfo("a.one");
		install(FLASH, "Flashlight");
		waitFor(() -> "Safe".equals(status(NOTES)));
		assertEquals("Safe", status(FLASH));
		assertEquals(0, db().gettotalpendingapps());
		assertTrue(Host.started.contains(".PollingService"));
	}

	// Job 4: the server's Stop clears the verdict and tells the user.
	@Test
	public void stopReplyClearsTheVerdictAndOpensStopResults() throws Exception {
		String pkg = "com.example.stopped";
		// A cached Safe verdict for the package, which the server's Stop reply must erase together
		// with the database row.
		AppUtil.insertPckgInfoInPref(Host.app(), pkg, "Safe");
		install(pkg, "Stopped");
		Intent[] stop = new Intent[1];
		// A one-slot array lets the lambda keep the intent it found for the activity built below.
		waitFor(() -> (stop[0] = nextActivity(StopResultActivity.class)) != null);
		assertNull(AppUtil.getPckgInfoPref(Host.app(), pkg));
		assertNull(status(pkg));
		Activity a = Robolectric.buildActivity(StopResultActivity.class, stop[0]).setup().get();
		a.findViewById(R.id.btnok).performClick();
		assertTrue(a.isFinishing());
	}

	// Job 5: a removed app's row moves to temp_scandevice; its row and events go and the counts follow.
	@Test
	public void removedAppKeepsItsVerdictForAnUpdateAndLeavesTheCounts() throws Exception {
		install(NOTES, "Notes");
		install(FLASH, "Flashlight");
		waitFor(() -> "Safe".equals(status(NOTES)) && "Safe".equals(status(FLASH)));
		// Both scanned apps are counted here, which gives the baseline for the drop to 1 after the
		// removal.
		assertEquals(2, db().gettotalAppsWithIssues());
		Host.settle(300, 20000);
		// Clears earlier percentile posts, so lastPercentileRequest reads only the one sent after
		// the removal.
		CloudServer.clearReceived();
		// The package is removed from the package manager before the broadcast, as the system
		// does, so the app cannot find it installed.
		shadowOf(Host.app().getPackageManager()).deletePackage(FLASH);
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, FLASH);
		// Only NOTES is left, so the average rank in the request is 85 / 1 = 85.
		waitFor(() -> lastPercentileRequest().endsWith(",85")); // the average rank of what is left
		assertTrue(!db().isPackageExistInDb(FLASH));
		assertEquals("Safe", db().getTempStatusRecord(FLASH).getStatus());
		// temp_scandevice keeps FLASH's verdict and rank 40, so an update that reinstalls it can
		// reuse them.
		assertEquals(40, db().getTempStatusRecord(FLASH).getRank());
		assertEquals(1, db().gettotalAppsWithIssues());
		assertEquals("Your device is secure. \nScanned apps: 1", notificationText());
	}

	static String lastPercentileRequest() {
		List<Map<String, String>> r = CloudServer.received("/percentile");
		// Returns "" when nothing has been posted yet, so the caller's endsWith check is false
		// instead of failing on null.
		return r.isEmpty() ? "" : r.get(r.size() - 1).get("percentile_request");
	}

	// Job 6: at process start, rows left in processing or queued take their cached verdict.
	@Test
	public void staleStatesTakeTheCachedVerdictAtProcessStart() throws Exception {
		row(NOTES, "Processing");
		row(FLASH, "Queued");
		// NOTES has a cached verdict and FLASH has none. The reset gives NOTES its cached
		// Malicious verdict, and FLASH becomes Safe with rank 100.
		AppUtil.insertPckgInfoInPref(Host.app(), NOTES, "Malicious");
		// Lets ProcessingStatesResetService, started at process start, finish its rewrite before
		// the asserts.
		Host.settle(300, 20000);
		assertTrue(Host.started.contains(".ProcessingStatesResetService"));
		assertEquals("Malicious", status(NOTES));
		assertEquals("Safe", status(FLASH));
		assertEquals(100, db().getrank(FLASH));
	}

	// Job 7 (and the first launch's own scan): the average rank is posted and the privacy panel shows the percentile.
	@Test
	public void firstLaunchScanPostsTheAverageRankAndThePanelShowsThePercentile() throws Exception {
		// The first-launch flag is left unset here, so opening the home screen runs the
		// device-wide batch scan itself.
		installSamples();
		RentevanUI home = Robolectric.buildActivity(RentevanUI.class).setup().get();
		home.findViewById(R.id.bprivacydashboard).performClick();
		// Waits for both the percentile post and the panel's filled rank text, since the reply is
		// shown after the post returns.
		waitFor(() -> CloudServer.received("/percentile").size() == 1 && ((TextView) home.findViewById(R.id.privacyrank2)).length() > 0);
		assertEquals(1, CloudServer.received("/scan/batch").size());
		// Integer average of the three ranks: 125 / 3 = 41, with the fraction dropped.
		assertTrue(CloudServer.received("/percentile").get(0).get("percentile_request").endsWith(",41")); // (85 + 40 + 0) / 3
		assertEquals("Your device is more private than", text(home, R.id.privacyrank1));
		// The percentile text carries a trailing space before the following line of text.
		assertEquals("100% ", text(home, R.id.privacyrank2));
		assertEquals("of the devices checked.", text(home, R.id.privacyrank3));
	}

	// Job 8: the ongoing notification tells secure or at risk, and its tap opens the home or the threats.
	@Test
	public void ongoingNotificationFollowsTheThreats() throws Exception {
		AppUtil.firstimemd5scandevice(Host.app(), true);
		Robolectric.buildActivity(RentevanUI.class).setup();
		Host.settle(300, 20000);
		// With no apps scanned the notification reads secure, and a tap opens the home screen.
		assertEquals("Your device is secure. \nScanned apps: 0", notificationText());
		assertEquals(RentevanUI.class.getName(), tapTarget());
		install(GAME, "Free Game");
		waitFor(() -> "Malicious".equals(status(GAME)));
		// One malicious app switches the text to at risk, and the tap target to the malicious apps
		// list.
		assertEquals("Your device is at risk!\nThreats found: 1 (Tap for details) ", notificationText());
		assertEquals(MalAppsPrivacyMeter.class.getName(), tapTarget());
	}

	@Test
	public void verdictStoredWithoutARankStaysOutOfTheAverage() {
		row(NOTES, "Safe");
		row(FLASH, "Safe");
		db().updateranking(FLASH, 80);
		// A row stored without a rank keeps DEFAULT_RANK. The average of 80 shows that only
		// FLASH's ranked row is counted, not the unranked NOTES row.
		assertEquals(ApplicationStatusDB.DEFAULT_RANK, db().getrank(NOTES));
		assertEquals(80, db().getAvgPrivacyscore());
	}

	// A sticky restart hands the services no intent; each answers with a start mode the system knows.
	@Test
	public void stickyRestartWithoutAnIntentGetsADefinedStartMode() {
		// Each of the four services is asked to start with a null intent, as after a sticky
		// restart, and must answer START_NOT_STICKY.
		assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(ApplicationScanningService.class).create().get().onStartCommand(null, 0, 1));
		assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(DeletePackageService.class).create().get().onStartCommand(null, 0, 1));
		assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(NotificationService.class).create().get().onStartCommand(null, 0, 1));
		assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(ProcessingStatesResetService.class).create().get().onStartCommand(null, 0, 1));
	}

	/**
	 * Seeds a row with only the package and status set, which models states left by earlier scans
	 * without running a scan.
	 */
	static void row(String pkg, String status) {
		com.rentevan.baseproject.customtypes.CApplicationsStatus s = new com.rentevan.baseproject.customtypes.CApplicationsStatus();
		s.setPackge(pkg);
		s.setStatus(status);
		db().insertIntoScanDevice(s);
	}

	static String notificationText() {
		// Inflates the notification's RemoteViews to read the text the user would see.
		return ((TextView) ongoing().contentView.apply(Host.app(), null).findViewById(R.id.text)).getText().toString();
	}

	static String tapTarget() {
		// The PendingIntent's saved intent names the activity that a tap on the notification
		// opens.
		return shadowOf(ongoing().contentIntent).getSavedIntent().getComponent().getClassName();
	}

	// The batch path: Stop clears the verdict and tells the user; NoResults takes the cached verdict, or safe.
	@Test
	public void deviceScanHandlesStopAndNoResults() throws Exception {
		AppUtil.firstimemd5scandevice(Host.app(), true);
		Host.installApp("com.example.stopped", "Stopped");
		Host.installApp("com.example.known", "Known");
		Host.installApp("com.example.unknown", "Unknown");
		AppUtil.insertPckgInfoInPref(Host.app(), "com.example.stopped", "Safe");
		AppUtil.insertPckgInfoInPref(Host.app(), "com.example.known", "Malicious");
		// Starts the device scan service directly instead of going through the home screen's
		// button.
		Host.app().startService(new Intent(Host.app(), ScanDeviceService.class));
		Host.settle(1000, 60000);
		assertEquals(StopResultActivity.class.getName(), nextActivity(StopResultActivity.class).getComponent().getClassName());
		assertNull(AppUtil.getPckgInfoPref(Host.app(), "com.example.stopped"));
		assertNull(status("com.example.stopped"));
		assertEquals("Malicious", status("com.example.known"));
		assertEquals(0, db().getrank("com.example.known"));
		assertEquals("Safe", status("com.example.unknown"));
		assertEquals(100, db().getrank("com.example.unknown"));
	}

	@Test
	public void parserReadsEachBlockAndMapsTheUnknownRank() {
		// Three blocks of eight input values each. A rank of "-1" becomes 0 for the Malicious
		// block and 100 for a Safe one, and an unparsable rank "bad" also becomes 100.
		String page = "<html><head><title>r</title></head><body><b>x</b><br/>"
				+ inputs("Malicious", "M", "", "m1", "s", "-1", "SMS.Internet", "Sends.Uses.extra")
				+ inputs("Safe", "", "", "m2", "s", "-1", "", "") + inputs("Safe", "", "", "m3", "s", "bad", "", "") + "</body></html>";
		ResponseParser p = new ResponseParser(page);
		assertTrue(p.parseall(Host.app()));
		List<Response> all = p.getall();
		assertEquals(3, all.size());
		assertEquals("m1", all.get(0).getdetails());
		assertEquals(0, all.get(0).getrank());
		// The two dotted lists are paired by position: SMS maps to Sends and Internet to Uses. The
		// unpaired "extra" is left out, which gives 2 entries.
		assertEquals("Sends", all.get(0).geteventlist().get("SMS"));
		assertEquals(2, all.get(0).geteventlist().size());
		assertEquals(100, all.get(1).getrank());
		assertEquals(100, all.get(2).getrank());
		assertTrue(!new ResponseParser(page).parse(Host.app())); // one verdict is exactly one block
	}

	static String inputs(String... v) {
		// Builds one block as a run of input elements, each read through its value attribute.
		StringBuilder sb = new StringBuilder();
		for (String x : v) {
			sb.append("<input value=\"").append(x).append("\"/>");
		}
		return sb.toString();
	}

	@Test
	public void uploadLimitIsTwentyMegabytesAndStatusWordsStayApart() {
		// The 20 MiB limit of 20971520 bytes is inclusive, so one byte more is refused.
		assertTrue(FileUtil.isvalidfile(20L * 1024 * 1024));
		assertTrue(FileUtil.isvalidfile(1000));
		assertTrue(!FileUtil.isvalidfile(20L * 1024 * 1024 + 1));
		// 3 GiB is 3221225472 bytes, beyond the int range, so the check must take a long.
		assertTrue(!FileUtil.isvalidfile(3L * 1024 * 1024 * 1024));
		// The six server status words are compared pairwise: none may contain another, so finding
		// one word in a reply never also finds a second one.
		int[] ids = { R.string.server_safe_msg, R.string.server_malicious_msg, R.string.server_error_msg,
				R.string.server_no_results_msg, R.string.server_wait_msg, R.string.server_stop_msg };
		for (int a : ids) {
			for (int b : ids) {
				assertTrue(a == b || !Host.app().getString(a).contains(Host.app().getString(b)));
			}
		}
	}
}
