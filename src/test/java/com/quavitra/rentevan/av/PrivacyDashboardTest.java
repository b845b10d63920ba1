/*
 * Robolectric tests that drive the privacy dashboard screens (the grades list, leaks by event,
 * leak details and the malicious apps list) from the home screen, from a notification and from
 * direct intents, against scan and event rows the tests write into the app's database first. setUp
 * clears Host's service state and installs four user apps, so each list starts from a known set of
 * labels. The helpers write scan and event rows, open an activity from a captured intent and wait
 * for its loader thread, lay out lists so their rows exist, and find rows by label. Tests then tap
 * rows or buttons and read the next started activity or service intent. ShadowDialogs routes
 * showDialog and dismissDialog to the activity's own two-argument onCreateDialog.
 */
package com.quavitra.rentevan.av;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitra.rentevan.av.privacydashboard.AppGrades;
import com.quavitra.rentevan.av.privacydashboard.MalAppsPrivacyMeter;
import com.quavitra.rentevan.av.privacydashboard.PrivacyLeaks;
import com.quavitra.rentevan.av.privacydashboard.PrivacyLeaksDetails;
import com.quavitra.rentevan.av.privacydashboard.widget.PrivacyRankingProgressBar;
import com.quavitra.rentevan.av.util.Broadcast;
import com.rentevan.baseproject.customtypes.CApplicationsStatus;
import com.rentevan.baseproject.db.ApplicationStatusDB;
import com.rentevan.baseproject.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The shadow listed in Config applies to every activity built in this class, so each screen's
 * loading dialog goes through ShadowDialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrivacyDashboardTest.ShadowDialogs.class)
public class PrivacyDashboardTest {

	/**
	 * Robolectric's activity shadow builds a managed dialog with onCreateDialog(int) only; the
	 * framework calls onCreateDialog(int, Bundle), which the loading dialogs here override.
	 */
	@Implements(Activity.class)
	public static class ShadowDialogs extends ShadowActivity {
		/**
		 * Holds one dialog per id for a single activity; a second showDialog with the same id
		 * shows the cached dialog again without calling onCreateDialog.
		 */
		private final Map<Integer, Dialog> dialogs = new HashMap<>();

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			// Only the first request for an id builds the dialog, calling the activity's
			// onCreateDialog(int, Bundle) by reflection with the caller's args.
			Dialog d = dialogs.get(id);
			if (d == null) {
				d = ReflectionHelpers.callInstanceMethod(realActivity, "onCreateDialog",
						ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
				dialogs.put(id, d);
			}
			// The activity's onCreateDialog must return a dialog for this id, because the result
			// is shown without a check.
			d.show();
			return true;
		}

		@Implementation
		protected void dismissDialog(int id) {
			// The id must already have been shown through showDialog, since only that call fills
			// the map.
			dialogs.get(id).dismiss();
		}
	}

	/**
	 * Written into every scan row by scanned; the grades list is expected to show it verbatim in
	 * the date column.
	 */
	private static final String DATE = "2024-05-01 10:00";

	@Before
	public void setUp() throws Exception {
		// Host keeps its service controllers and started names in static fields, so they are
		// cleared before each test.
		Host.reset();
		// Row lookups match on these labels. scanResults writes no row for "Slow Scan", so it
		// stays the never-scanned app unless a test scans it itself.
		Host.installApp("com.example.notes", "Notes");
		Host.installApp("com.example.flashlight", "Flashlight");
		Host.installApp("com.example.freegame", "Free Game");
		Host.installApp("com.example.slowscan", "Slow Scan");
	}

	// ---- data and screen helpers ----

	private static void scanned(String pkg, String status, int rank, String malware) {
		ApplicationStatusDB db = ApplicationStatusDB.getAppdb(Host.app());
		// One scan row per call; malware is null for safe apps and holds the threat name that the
		// card message later quotes, such as "Android.Trojan.FakeGame".
		CApplicationsStatus s = new CApplicationsStatus();
		s.setPackge(pkg);
		s.setStatus(status);
		s.setDate(DATE);
		s.setMalware(malware);
		db.insertIntoScanDevice(s);
		// The rank is set after the insert, on the row the insert just wrote for this package.
		db.updateranking(pkg, rank);
	}

	private static void events(String pkg, String... names) {
		// Keyed by event name, so a name repeated in one call gives a single entry; each value is
		// just "uses " plus the name.
		Map<String, String> map = new HashMap<>();
		for (String n : names) {
			map.put(n, "uses " + n);
		}
		ApplicationStatusDB.getAppdb(Host.app()).insertEventInfo(pkg, map);
	}

	/** The usual scan results: two graded apps, one malicious, one never scanned. */
	private static void scanResults() {
		// Rank 85 falls in the 80 to 100 band, grade A (level0); rank 30 falls in 20 to 39, grade
		// D (level3), as gradeLetterAndBarFollowTheRank checks.
		scanned("com.example.notes", "Safe", 85, null);
		scanned("com.example.flashlight", "Safe", 30, null);
		// Status "Malicious" with rank 0 is the one threat; rank 0 also gives the F drawable
		// (level4) on its card.
		scanned("com.example.freegame", "Malicious", 0, "Android.Trojan.FakeGame");
	}

	/** Runs the main looper until the screen's loader thread (if it has one) has posted all it loads. */
	private static void settle(Object screen) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Runs what is already posted before checking the loader, so work posted by the
			// activity's setup is done first.
			shadowOf(Looper.getMainLooper()).idle();
			Thread loader = null;
			try {
				// ReflectionHelpers throws when the screen has no such field; that case is treated
				// as a screen without a loader.
				loader = ReflectionHelpers.getField(screen, "mResourceThread");
			} catch (RuntimeException noLoader) {
			}
			if (loader == null || !loader.isAlive()) {
				// A last idle runs whatever the loader posted just before it ended.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			// Gives the background thread time to progress between checks; after 10 seconds the
			// wait fails with an AssertionError.
			Thread.sleep(20);
		}
		throw new AssertionError("loader still running");
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
		// A tap that navigates to the wrong screen fails here, not later in a confusing lookup.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		// When the content is a fragment, the loader field is looked up on the fragment instead of
		// on the activity.
		Object fragment = a.getFragmentManager().findFragmentById(android.R.id.content);
		settle(fragment != null ? fragment : a);
		return a;
	}

	/** The phone home, with the activities its launch started already taken. */
	private static RentevanUI home() {
		// setup runs the activity through create, start and resume; the loop then drains the
		// activities its launch started, so a later getNextStartedActivity returns only what a tap
		// started.
		RentevanUI home = Robolectric.buildActivity(RentevanUI.class).setup().get();
		while (shadowOf(home).getNextStartedActivity() != null) {
		}
		return home;
	}

	private static RentevanUI privacyPanel() {
		RentevanUI home = home();
		// Opens the privacy panel on the same activity; tests then click the panel's entries on
		// it.
		home.findViewById(R.id.bprivacydashboard).performClick();
		return home;
	}

	private static ListView list(Activity a) {
		// A ListView makes no child rows until it is measured and laid out.
		ListView lv = (ListView) a.findViewById(android.R.id.list);
		// An exact 480 by 4000 size leaves room for every row these tests create; with the list
		// unscrolled, child index i is adapter position i, which tapRow relies on.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		return lv;
	}

	private static int rowOf(ListView lv, int textId, String text) {
		// Only laid-out children are searched; the first row whose text in textId equals the label
		// wins, and no match throws.
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(textId);
			if (text.equals(t.getText().toString())) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int grade(View parent, int id) {
		// The id names a grade widget; its imgOne image holds the drawable. For rank 85 this
		// returns R.drawable.level0, and it returns 0 when no drawable is set.
		ImageView img = (ImageView) parent.findViewById(id).findViewById(R.id.imgOne);
		return img.getDrawable() == null ? 0 : shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	/** The next scan the activity asked for, past the services the app starts on its own. */
	private static Intent scanStarted(Activity a) {
		Intent i;
		// Pops started services off the activity's queue, dropping any that are not
		// ApplicationScanningService; the result is the first scan request, or null once the queue
		// is empty.
		while ((i = shadowOf(a).getNextStartedService()) != null
				&& !i.getComponent().getClassName().equals(ApplicationScanningService.class.getName())) {
		}
		return i;
	}

	private static Intent tapRow(Activity a, String label) {
		ListView lv = list(a);
		int pos = rowOf(lv, R.id.privacydashboard_app_title, label);
		// Position and id are both passed as pos; the result is null when the tap started no
		// activity.
		lv.performItemClick(lv.getChildAt(pos), pos, pos);
		return shadowOf(a).getNextStartedActivity();
	}

	private static Intent tapButton(Activity a, String label) {
		ListView lv = list(a);
		View row = lv.getChildAt(rowOf(lv, R.id.privacydashboard_app_title, label));
		// The row button starts an uninstall activity for malicious apps and otherwise a scan
		// service or a toast, so null is expected in those cases.
		row.findViewById(R.id.privacydashboard_scan_now).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	// ---- jobs ----

	@Test
	public void appGradesOpensFromPrivacyPanelWithEveryUserAppItsStatusAndGrade() throws Exception {
		scanResults();
		RentevanUI home = privacyPanel();
		home.findViewById(R.id.pboard_appsgrades).performClick();
		AppGrades grades = open(AppGrades.class, shadowOf(home).getNextStartedActivity());

		ListView lv = list(grades);
		// All four installed apps are listed, including the one that was never scanned.
		assertEquals(4, lv.getAdapter().getCount());
		View notes = lv.getChildAt(rowOf(lv, R.id.privacydashboard_app_title, "Notes"));
		assertEquals("Safe", text(notes, R.id.privacydashboard_app_status));
		assertEquals(DATE, text(notes, R.id.privacydashboard_app_date));
		assertEquals(R.drawable.level0, grade(notes, R.id.privacydashboard_app_rank_alphabet));
		assertEquals(R.drawable.level0bar, grade(notes, R.id.privacydashboard_app_rank_bar));
		View flash = lv.getChildAt(rowOf(lv, R.id.privacydashboard_app_title, "Flashlight"));
		// Rank 30 gives the D letter (level3).
		assertEquals(R.drawable.level3, grade(flash, R.id.privacydashboard_app_rank_alphabet));
		View game = lv.getChildAt(rowOf(lv, R.id.privacydashboard_app_title, "Free Game"));
		assertEquals("Malicious", text(game, R.id.privacydashboard_app_status));
		assertEquals("Remove", text(game, R.id.privacydashboard_scan_now));
		View never = lv.getChildAt(rowOf(lv, R.id.privacydashboard_app_title, "Slow Scan"));
		// The never-scanned app has an empty status and hides both its grade letter and its date.
		assertEquals("", text(never, R.id.privacydashboard_app_status));
		assertEquals(View.INVISIBLE, never.findViewById(R.id.privacydashboard_app_rank_alphabet).getVisibility());
		assertEquals(View.INVISIBLE, never.findViewById(R.id.privacydashboard_app_date).getVisibility());
	}

	@Test
	public void privacyLeaksCountsAppsPerEventAndOpensTheirDetails() throws Exception {
		scanResults();
		// Internet is used by two apps, Location and Contacts by one, Camera by none.
		events("com.example.flashlight", "Location", "Contacts", "Internet");
		events("com.example.notes", "Internet");
		RentevanUI home = privacyPanel();
		home.findViewById(R.id.pboard_privacyadvisor).performClick();
		PrivacyLeaks leaks = open(PrivacyLeaks.class, shadowOf(home).getNextStartedActivity());

		assertEquals(Host.app().getString(R.string.privacy_advisory_text),
				((TextView) leaks.findViewById(R.id.advisorytext)).getText().toString());
		ListView lv = list(leaks);
		// Six event rows are expected, listed whether or not any app uses them.
		assertEquals(6, lv.getAdapter().getCount());
		int camera = rowOf(lv, R.id.event_names, "Camera");
		assertEquals("0", text(lv.getChildAt(camera), R.id.app_count));
		// An event with a count of 0 starts no details screen.
		lv.performItemClick(lv.getChildAt(camera), camera, camera);
		assertNull(shadowOf(leaks).getNextStartedActivity());
		assertEquals("1", text(lv.getChildAt(rowOf(lv, R.id.event_names, "Location")), R.id.app_count));
		int internet = rowOf(lv, R.id.event_names, "Internet");
		assertEquals("2", text(lv.getChildAt(internet), R.id.app_count));
		// Tapping Internet opens the details for the two apps that use it.
		lv.performItemClick(lv.getChildAt(internet), internet, internet);

		PrivacyLeaksDetails details = open(PrivacyLeaksDetails.class, shadowOf(leaks).getNextStartedActivity());
		assertEquals("Sends data over the Internet", ((TextView) details.findViewById(R.id.info)).getText().toString());
		ListView apps = list(details);
		assertEquals(2, apps.getAdapter().getCount());
		View notes = apps.getChildAt(rowOf(apps, R.id.privacydashboard_app_title, "Notes"));
		assertEquals("Safe", text(notes, R.id.privacydashboard_app_status));
		assertEquals(R.drawable.level0, grade(notes, R.id.privacydashboard_app_rank_alphabet));
		// Flashlight's button starts a scan of that package rather than an activity.
		assertNull(tapButton(details, "Flashlight"));
		assertEquals("com.example.flashlight", scanStarted(details).getStringExtra("package"));
	}

	@Test
	public void threatLinkOpensMaliciousAppsOrPrivacyLeaks() throws Exception {
		// With no scan results yet, the threat details link must open PrivacyLeaks.
		RentevanUI home = home();
		home.findViewById(R.id.bcloudantivirus).performClick();
		home.findViewById(R.id.ca_threat_details).performClick();
		open(PrivacyLeaks.class, shadowOf(home).getNextStartedActivity());

		scanResults();
		// A new home is built after the data changes; with a malicious app now recorded, the same
		// link must open the malicious apps list.
		home = home();
		home.findViewById(R.id.bcloudantivirus).performClick();
		home.findViewById(R.id.ca_threat_details).performClick();
		open(MalAppsPrivacyMeter.class, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void notificationOpensMaliciousAppsListWithOnlyTheMaliciousApp() throws Exception {
		scanResults();
		// Creating the service is expected to post the notification; its PendingIntent's saved
		// intent is opened like a tap.
		Robolectric.buildService(NotificationService.class).create();
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		MalAppsPrivacyMeter meter = open(MalAppsPrivacyMeter.class, shadowOf(n.contentIntent).getSavedIntent());

		assertEquals(View.VISIBLE, meter.findViewById(R.id.malappinfo).getVisibility());
		assertEquals(View.GONE, meter.findViewById(R.id.hidden).getVisibility());
		ListView lv = list(meter);
		// Only Free Game has status "Malicious", so the list holds one row.
		assertEquals(1, lv.getAdapter().getCount());
		View game = lv.getChildAt(0);
		assertEquals("Free Game", text(game, R.id.privacydashboard_app_title));
		assertEquals("Malicious", text(game, R.id.privacydashboard_app_status));
		Intent remove = tapButton(meter, "Free Game");
		// Removal is an ACTION_DELETE intent whose data is "package:" plus the package name.
		assertEquals(Intent.ACTION_DELETE, remove.getAction());
		assertEquals("package:com.example.freegame", remove.getDataString());
		Intent card = tapRow(meter, "Free Game");
		assertEquals(RentevanPrivacyInfo.class.getName(), card.getComponent().getClassName());
		// Mode -1 is the card for a malicious app, as in rowTapOpensTheCardItsStatusCallsFor.
		assertEquals(-1, card.getIntExtra("mode", 0));
	}

	@Test
	public void maliciousAppsListWithoutThreatsShowsTheHiddenText() throws Exception {
		scanned("com.example.notes", "Safe", 85, null);
		// With only a safe app scanned, the info text hides, the hidden text shows and the list is
		// empty.
		MalAppsPrivacyMeter meter = open(MalAppsPrivacyMeter.class, new Intent(Host.app(), MalAppsPrivacyMeter.class));
		assertEquals(View.GONE, meter.findViewById(R.id.malappinfo).getVisibility());
		assertEquals(View.VISIBLE, meter.findViewById(R.id.hidden).getVisibility());
		assertEquals(0, list(meter).getAdapter().getCount());
	}

	@Test
	public void maliciousAppsListAddsAnAppFoundMaliciousWhileItWasStopped() throws Exception {
		scanResults();
		ActivityController<MalAppsPrivacyMeter> c = Robolectric.buildActivity(MalAppsPrivacyMeter.class).setup();
		Object fragment = c.get().getFragmentManager().findFragmentById(android.R.id.content);
		// Waits on the fragment directly, since this activity is built without open.
		settle(fragment);
		c.pause().stop();
		// The new malicious row is written while the screen is stopped; after restart the list
		// must hold two rows, Free Game and Slow Scan.
		scanned("com.example.slowscan", "Malicious", 0, "Android.Trojan.Slow");
		c.start().resume();
		settle(fragment);
		ListView lv = list(c.get());
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Malicious", text(lv.getChildAt(rowOf(lv, R.id.privacydashboard_app_title, "Slow Scan")), R.id.privacydashboard_app_status));
	}

	@Test
	public void privacyRankShowsOnPercentileBroadcastGreenFromFiftyRedBelow() throws Exception {
		RentevanUI home = privacyPanel();
		View rank = home.findViewById(R.id.ranklayout);
		// The rank line stays hidden until a percentile broadcast arrives.
		assertEquals(View.GONE, rank.getVisibility());

		AppUtil.insertPrivacypercentile(Host.app(), 72);
		Broadcast.broadcastPrivacy(Host.app());
		// The receiver runs on the main looper, so it is idled before the views are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, rank.getVisibility());
		TextView t2 = (TextView) home.findViewById(R.id.privacyrank2);
		assertEquals("72% ", t2.getText().toString());
		// 72 is at least 50, so the percentile is green.
		assertEquals(Host.app().getColor(R.color.green), t2.getCurrentTextColor());
		assertEquals(Host.app().getString(R.string.privacy_percentile_msg1), text(home.getWindow().getDecorView(), R.id.privacyrank1));

		AppUtil.insertPrivacypercentile(Host.app(), 30);
		Broadcast.broadcastPrivacy(Host.app());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("30% ", t2.getText().toString());
		// 30 is below 50, so it turns red.
		assertEquals(Color.RED, t2.getCurrentTextColor());
	}

	// ---- rules ----

	@Test
	public void gradeLetterAndBarFollowTheRank() {
		PrivacyRankingProgressBar bar = new PrivacyRankingProgressBar(Host.app(), null);
		// Each case holds a rank, the letter drawable, the bar drawable and the grade constant.
		// The bands are 0 to 19 F, 20 to 39 D, from 40 C, 60 to 79 B and 80 to 100 A.
		int[][] cases = { { 0, R.drawable.level4, R.drawable.level4bar, PrivacyRankingProgressBar.F },
				{ 19, R.drawable.level4, R.drawable.level4bar, PrivacyRankingProgressBar.F },
				{ 20, R.drawable.level3, R.drawable.level3bar, PrivacyRankingProgressBar.D },
				{ 39, R.drawable.level3, R.drawable.level3bar, PrivacyRankingProgressBar.D },
				{ 40, R.drawable.level2, R.drawable.level2bar, PrivacyRankingProgressBar.C },
				{ 60, R.drawable.level1, R.drawable.level1bar, PrivacyRankingProgressBar.B },
				{ 79, R.drawable.level1, R.drawable.level1bar, PrivacyRankingProgressBar.B },
				{ 80, R.drawable.level0, R.drawable.level0bar, PrivacyRankingProgressBar.A },
				{ 100, R.drawable.level0, R.drawable.level0bar, PrivacyRankingProgressBar.A } };
		ImageView img = (ImageView) bar.findViewById(R.id.imgOne);
		for (int[] c : cases) {
			bar.setRanking(c[0]);
			// The letter and the bar share the one imgOne image, so each is read straight after
			// its own set call.
			assertEquals("letter " + c[0], c[1], shadowOf(img.getDrawable()).getCreatedFromResId());
			bar.setRankingbars(c[0]);
			assertEquals("bar " + c[0], c[2], shadowOf(img.getDrawable()).getCreatedFromResId());
			assertEquals("type " + c[0], c[3], PrivacyRankingProgressBar.getApptype(c[0]));
		}
		// no rank (-2) or an unranked verdict (-1) leaves the widget as it was
		bar.setRanking(-2);
		bar.setRanking(-1);
		// The last case set rank 100's bar, level0bar, and the -2 and -1 calls are expected to
		// leave it there.
		assertEquals(R.drawable.level0bar, shadowOf(img.getDrawable()).getCreatedFromResId());
		assertEquals(-1, PrivacyRankingProgressBar.getApptype(-2));
		assertEquals(-1, PrivacyRankingProgressBar.getApptype(-1));
	}

	@Test
	public void rowTapOpensTheCardItsStatusCallsFor() throws Exception {
		scanResults();
		Host.installApp("com.example.stopped", "Stopped");
		// Status "Processing" marks a scan in progress, which leads to the mode 2 info card.
		scanned("com.example.stopped", "Processing", 0, null);
		AppGrades grades = open(AppGrades.class, new Intent(Host.app(), AppGrades.class));

		Intent card = tapRow(grades, "Slow Scan");
		assertEquals(ApplicationInfoActivity.class.getName(), card.getComponent().getClassName());
		// A never-scanned app also gets mode 2, with its label quoted in the message.
		assertEquals(2, card.getIntExtra("mode", 0));
		assertEquals("\"Slow Scan\" has never been scanned.", card.getStringExtra("message"));
		card = tapRow(grades, "Stopped");
		assertEquals(ApplicationInfoActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(2, card.getIntExtra("mode", 0));
		assertEquals("The scan of \"Stopped \"is in progress.", card.getStringExtra("message"));
		card = tapRow(grades, "Notes");
		assertEquals(RentevanPrivacyInfo.class.getName(), card.getComponent().getClassName());
		// Rank 85 gives mode 1 and passes the rank in the "rank" extra, with the grade A message.
		assertEquals(1, card.getIntExtra("mode", 0));
		assertEquals(85, card.getIntExtra("rank", 0));
		assertEquals(Host.app().getString(R.string.s_rank_a_msg), card.getStringExtra("message"));
		card = tapRow(grades, "Flashlight");
		// Rank 30 gives mode -2 with the grade D message.
		assertEquals(-2, card.getIntExtra("mode", 0));
		assertEquals(Host.app().getString(R.string.s_rank_d_msg), card.getStringExtra("message"));
		card = tapRow(grades, "Free Game");
		assertEquals(RentevanPrivacyInfo.class.getName(), card.getComponent().getClassName());
		assertEquals(-1, card.getIntExtra("mode", 0));
		// The malicious card quotes the malware name written by scanResults.
		assertEquals("\"Free Game\" is infected with Android.Trojan.FakeGame and should be removed.",
				card.getStringExtra("message"));
	}

	@Test
	public void rowButtonRescansOrUninstallsOrAsksToWait() throws Exception {
		scanResults();
		// A "Queued" app has a scan pending, so its button must start nothing and show the wait
		// toast.
		scanned("com.example.slowscan", "Queued", 0, null);
		AppGrades grades = open(AppGrades.class, new Intent(Host.app(), AppGrades.class));

		assertNull(tapButton(grades, "Notes"));
		// A safe app's button queues a scan of that package.
		assertEquals("com.example.notes", scanStarted(grades).getStringExtra("package"));
		Intent remove = tapButton(grades, "Free Game");
		assertEquals(Intent.ACTION_DELETE, remove.getAction());
		assertEquals("package:com.example.freegame", remove.getDataString());
		assertNull(tapButton(grades, "Slow Scan"));
		assertNull(scanStarted(grades));
		assertEquals(Host.app().getString(R.string.s_wait_msg),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void privacyCardShowsGradeAndTheButtonsItsModeCallsFor() throws Exception {
		scanResults();
		AppGrades grades = open(AppGrades.class, new Intent(Host.app(), AppGrades.class));
		RentevanPrivacyInfo info = Robolectric.buildActivity(RentevanPrivacyInfo.class, tapRow(grades, "Free Game")).setup().get();
		View card = info.getWindow().getDecorView();
		assertEquals("Remove \"Free Game\"", text(card, R.id.dialogtitle));
		// The malicious app's rank 0 shows the F letter and bar (level4).
		assertEquals(R.drawable.level4, grade(card, R.id.rentevan_privacyinfo_app_rank_alphabet));
		assertEquals(R.drawable.level4bar, grade(card, R.id.rentevan_privacyinfo_app_rank_bar));
		// The malicious card hides OK and shows the ignore button and the advice link.
		assertEquals(View.GONE, card.findViewById(R.id.okButton).getVisibility());
		assertEquals(View.VISIBLE, card.findViewById(R.id.ignoreButton).getVisibility());
		assertEquals(View.VISIBLE, card.findViewById(R.id.adv_link).getVisibility());
		((Button) card.findViewById(R.id.removeButton)).performClick();
		Intent remove = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, remove.getAction());
		assertEquals("package:com.example.freegame", remove.getDataString());
		// Tapping remove starts the uninstall and finishes the card.
		assertTrue(info.isFinishing());

		card = Robolectric.buildActivity(RentevanPrivacyInfo.class, tapRow(grades, "Notes")).setup().get()
				.getWindow().getDecorView();
		assertEquals("\"Notes\"", text(card, R.id.dialogtitle));
		assertEquals(Host.app().getString(R.string.s_rank_a_msg), text(card, R.id.dialogmessage));
		assertEquals(R.drawable.level0, grade(card, R.id.rentevan_privacyinfo_app_rank_alphabet));
		// A safe app's card shows only OK, with no remove button and no advice link.
		assertEquals(View.VISIBLE, card.findViewById(R.id.okButton).getVisibility());
		assertEquals(View.GONE, card.findViewById(R.id.removeButton).getVisibility());
		assertEquals(View.GONE, card.findViewById(R.id.adv_link).getVisibility());
	}
}
