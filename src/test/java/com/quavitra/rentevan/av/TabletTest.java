/*
 * Checks the tablet screens under the xlarge-land qualifiers. Dashboard shows the pane chosen by
 * its INDEX extra, and that pane's fragment sits in R.id.details next to the activity's own title
 * list. Test data is written into ApplicationStatusDB through record, the way a scan would store
 * it, and idle gives the fragments' background loaders time to post their results. next and nextOf
 * read started activities in launch order and consume each one they read, so the checks must
 * follow the order in which the app starts things. Other tests cover the tablet home screen, the
 * threat summary, secure surfing and Wi-Fi security, long-press menus, app grades and privacy
 * leaks.
 */
package com.quavitra.rentevan.av;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.quavitra.rentevan.av.cloudantivirus.CurrentThreatStatus;
import com.quavitra.rentevan.av.cloudantivirus.ScanDevice;
import com.quavitra.rentevan.av.privacydashboard.AppGradesFragment;
import com.quavitra.rentevan.av.privacydashboard.MalAppsAppGradesFragment;
import com.quavitra.rentevan.av.privacydashboard.PrivacyLeaksDetailsFragment;
import com.quavitra.rentevan.av.privacydashboard.PrivacyLeaksFragment;
import com.quavitra.rentevan.av.schdulescan.SchdeuleScanTablet;
import com.quavitra.rentevan.av.securesurfing.ManageUrlsTablet;
import com.quavitra.rentevan.av.securesurfing.SecureSurfingPreferencesTablet;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.rentevan.baseproject.customtypes.CApplicationsStatus;
import com.rentevan.baseproject.db.ApplicationStatusDB;

import java.util.HashMap;
import java.util.Map;

import cloudserver.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The tablet screens, each opened from its tablet entry point. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletTest {

	@Before
	public void setUp() {
		// Runs before each test so the installed apps and stored records from one test do not leak
		// into the next.
		Host.reset();
	}

	static Intent next() {
		// Returns and removes the oldest unread started-activity intent, or null when none is
		// left.
		return shadowOf(Host.app()).getNextStartedActivity();
	}

	static Intent nextOf(Class<?> cls) {
		Intent intent = next();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Opens the next started activity, which must be of class cls. */
	static <T extends Activity> T open(Class<T> cls) {
		// Builds the activity with the exact intent the app started, so its extras reach the new
		// screen.
		return Robolectric.buildActivity(cls, nextOf(cls)).setup().get();
	}

	/** The service the app started last. */
	static Intent lastService() {
		Intent last = null;
		Intent i;
		// Drains all pending service intents and keeps the last one; a null result means nothing
		// was started since the previous drain.
		while ((i = shadowOf(Host.app()).getNextStartedService()) != null) {
			last = i;
		}
		return last;
	}

	/** Stores a scan result the way the scan does: the record, its privacy events, its rank. */
	static void record(String pkg, String status, String malware, int rank, String... events) {
		// The status strings Safe, Malicious and Processing and the malware name are what the
		// screens read back and show.
		CApplicationsStatus s = new CApplicationsStatus();
		s.setPackge(pkg);
		s.setStatus(status);
		s.setDate("2026-12-01");
		s.setMalware(malware);
		ApplicationStatusDB db = ApplicationStatusDB.getAppdb(Host.app());
		db.insertIntoScanDevice(s);
		// Each event is stored as a name mapped to "<event> used"; with no events an empty map is
		// written.
		Map<String, String> list = new HashMap<>();
		for (String event : events) {
			list.put(event, event + " used");
		}
		db.insertEventInfo(pkg, list);
		// The tests pair Safe apps with ranks such as 25, 40 and 85, Malicious with -1 and
		// Processing with -2.
		db.updateranking(pkg, rank);
	}

	/** Lets the fragments' loader threads post to the main looper until the list has settled. */
	static void idle() throws Exception {
		// Twenty rounds of draining the looper and sleeping 50 ms give about one second of real
		// time for loader threads to post back.
		for (int i = 0; i < 20; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	static Dashboard dashboard(int index) throws Exception {
		// The INDEX extra picks the pane; index 0 opens the dashboard with no details fragment.
		Dashboard d = Robolectric.buildActivity(Dashboard.class,
				new Intent(Host.app(), Dashboard.class).putExtra(Dashboard.INDEX, index)).setup().get();
		idle();
		return d;
	}

	/** The Scan Device pane with a malicious, a safe and a still processing app. */
	static Dashboard scanDeviceOfNotesAndGame() throws Exception {
		// Notes is installed and recorded first, but the tests expect the rows in the order Free
		// Game, Notes, Slow Scan.
		Host.installApp("com.example.notes", "Notes");
		Host.installApp("com.example.freegame", "Free Game");
		record("com.example.notes", "Safe", null, 85, "Internet");
		record("com.example.freegame", "Malicious", "Android.Trojan.FakeGame", -1, "SMS");
		Host.installApp("com.example.slowscan", "Slow Scan");
		record("com.example.slowscan", "Processing", null, -2);
		return dashboard(Dashboard.SCANDEVICE);
	}

	/** The App Grades pane with two safe apps: Notes (grade A) and Flashlight. */
	static Dashboard appGradesOfNotesAndFlashlight(int rank, String... events) throws Exception {
		Host.installApp("com.example.notes", "Notes");
		Host.installApp("com.example.flashlight", "Flashlight");
		record("com.example.notes", "Safe", null, 85, "Internet");
		// The caller sets Flashlight's rank and events, while Notes always has rank 85 and the
		// Internet event.
		record("com.example.flashlight", "Safe", null, rank, events);
		return dashboard(Dashboard.APPGRADES);
	}

	static Fragment details(Activity a) {
		// Returns null when the chosen index shows no details pane.
		return a.getFragmentManager().findFragmentById(R.id.details);
	}

	static ListView list(Activity a) {
		// The details fragment's own list, not the activity's android.R.id.list, which holds the
		// pane titles.
		return (ListView) details(a).getView().findViewById(android.R.id.list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void homeKeepsTabletLayoutAndOpensEachScreen() {
		RentevanUI home = Robolectric.buildActivity(RentevanUI.class).setup().get();
		// The tablet home keeps the send button invisible and has no phone-layout anti-virus
		// button.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.sendbutton).getVisibility());
		assertNull(home.findViewById(R.id.bcloudantivirus));
		// Subscribe is launched at startup and is consumed here so later nextOf calls see the
		// taps' screens.
		nextOf(Subscribe.class);

		home.findViewById(R.id.rentevan_settings).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		Menu menu = popup.getMenu();
		// The listener is invoked directly through the shadow; menu items 0, 1 and 2 must open
		// RentevanInfo1 with modes 1, 2 and 4.
		int[] modes = { 1, 2, 4 };
		for (int i = 0; i < modes.length; i++) {
			shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
			assertEquals(modes[i], nextOf(RentevanInfo1.class).getIntExtra("mode", 0));
		}
		home.findViewById(R.id.rentevan_feedback).performClick();
		nextOf(Feedback1.class);
		home.findViewById(R.id.rentevan_help).performClick();
		// Help opens the same mode 2 as the second settings menu item.
		assertEquals(2, nextOf(RentevanInfo1.class).getIntExtra("mode", 0));
		home.findViewById(R.id.btn_securesuring).performClick();
		nextOf(SecureSurfing.class);
		home.findViewById(R.id.btn_malwifi).performClick();
		nextOf(WifiSecurity.class);
		home.findViewById(R.id.btn_privacydashboard).performClick();
		assertEquals(6, nextOf(Dashboard.class).getIntExtra(Dashboard.INDEX, 0));
		home.findViewById(R.id.btn_cloudantivirus).performClick();
		assertEquals(1, nextOf(Dashboard.class).getIntExtra(Dashboard.INDEX, 0));
		// Leaving home for a Dashboard finishes the home activity.
		assertTrue(home.isFinishing());
	}

	@Test
	public void scanDeviceListsInstalledAppsWithTheirScanResults() throws Exception {
		Dashboard d = scanDeviceOfNotesAndGame();
		assertTrue(details(d) instanceof ScanDevice);
		// The activity-level list holds the pane titles.
		ListView titles = (ListView) d.findViewById(android.R.id.list);
		assertEquals(View.VISIBLE, titles.getAdapter().getView(1, null, titles)
				.findViewById(R.id.indicator).getVisibility());

		ListView apps = list(d);
		// All three records are listed, including the one still Processing.
		assertEquals(3, apps.getAdapter().getCount());
		View game = apps.getAdapter().getView(0, null, apps);
		assertEquals("Free Game", text(game, R.id.cantivirus_app_title));
		assertEquals("Malicious", text(game, R.id.cantivirus_app_status));
		assertEquals("2026-12-01", text(game, R.id.cantivirus_app_date));
		View notes = apps.getAdapter().getView(1, null, apps);
		assertEquals("Notes", text(notes, R.id.cantivirus_app_title));
		assertEquals("Safe", text(notes, R.id.cantivirus_app_status));

		apps.performItemClick(game, 0, 0);
		Activity info = open(ApplicationInfoActivity1.class);
		// The info screen names the app in its title and includes the stored malware name in its
		// message.
		assertEquals("Remove \"Free Game\"", text(info.getWindow().getDecorView(), R.id.dialogtitle));
		assertTrue(text(info.getWindow().getDecorView(), R.id.dialogmessage).contains("Android.Trojan.FakeGame"));
		// The same row button acts by status: on the Malicious row it asks to uninstall
		// package:com.example.freegame, on the Safe row it rescans through
		// ApplicationScanningService with the package extra, and on the Processing row it only
		// shows the wait toast.
		game.findViewById(R.id.cantivirus_scan_now).performClick();
		Intent remove = next();
		assertEquals(Intent.ACTION_DELETE, remove.getAction());
		assertEquals("package:com.example.freegame", remove.getDataString());
		notes.findViewById(R.id.cantivirus_scan_now).performClick();
		Intent rescan = lastService();
		assertEquals(ApplicationScanningService.class.getName(), rescan.getComponent().getClassName());
		assertEquals("com.example.notes", rescan.getStringExtra("package"));
		View slow = apps.getAdapter().getView(2, null, apps);
		slow.findViewById(R.id.cantivirus_scan_now).performClick();
		assertEquals(d.getString(R.string.s_wait_msg), ShadowToast.getTextOfLatestToast());
		// Null here shows that the Processing row started no service at all.
		assertNull(lastService());
	}

	@Test
	public void scanDeviceStartButtonScansTheDeviceAndShowsTheResults() throws Exception {
		Host.installApp("com.example.notes", "Notes");
		Host.installApp("com.example.freegame", "Free Game");
		// The network and the server must both be up for the scan to reach its results.
		Host.network(true);
		CloudServer.start();
		Dashboard d = dashboard(Dashboard.SCANDEVICE);
		try {
			d.findViewById(R.id.start_scanning_button).performClick();
			// The test requires Host.runServices to report true and the application to mark the
			// scan as running.
			assertTrue(Host.runServices());
			assertTrue(RentevanApplication.getInstance().isServiceRunning());
			Host.settle(1500, 60000);
			idle();
		} finally {
			CloudServer.stop();
		}
		ListView apps = list(d);
		View game = apps.getAdapter().getView(0, null, apps);
		assertEquals("Malicious", text(game, R.id.cantivirus_app_status));
		assertEquals("Safe", text(apps.getAdapter().getView(1, null, apps), R.id.cantivirus_app_status));
		// The header text is hidden once results are listed.
		assertEquals(View.GONE, d.findViewById(R.id.headertext).getVisibility());
	}

	@Test
	public void scanDeviceSecondTapStopsTheRunningScan() throws Exception {
		Host.installApp("com.example.notes", "Notes");
		Host.network(true);
		CloudServer.start();
		try {
			Dashboard d = dashboard(Dashboard.SCANDEVICE);
			d.findViewById(R.id.start_scanning_button).performClick();
			Host.runServices();
			// A second tap while the scan runs stops it; running the services delivers the stop
			// before the checks.
			d.findViewById(R.id.start_scanning_button).performClick();
			Host.runServices();
			assertFalse(RentevanApplication.getInstance().isServiceRunning());
			assertEquals("Device scan stopped.", ShadowToast.getTextOfLatestToast());
			Host.settle(1000, 30000);
		} finally {
			CloudServer.stop();
		}
	}

	@Test
	public void dashboardRowsOpenTheirScreensAndBackReturnsHome() throws Exception {
		Host.installApp("com.example.freegame", "Free Game");
		record("com.example.freegame", "Malicious", "Android.Trojan.FakeGame", -1, "SMS");
		Dashboard d = dashboard(0);
		assertNull(details(d));
		ListView titles = (ListView) d.findViewById(android.R.id.list);
		// Schedule and secure surfing rows open separate tablet activities, while the scan device
		// row swaps the fragment in place.
		titles.performItemClick(null, Dashboard.SCHDULESCAN, 0);
		nextOf(SchdeuleScanTablet.class);
		titles.performItemClick(null, Dashboard.SECURESURFING, 0);
		nextOf(SecureSurfing.class);
		titles.performItemClick(null, Dashboard.SCANDEVICE, 0);
		idle();
		assertTrue(details(d) instanceof ScanDevice);

		titles.performItemClick(null, Dashboard.CURRENTTHREATSTATUS, 0);
		Intent status = nextOf(CurrentThreatStatus.class);
		Activity threats = Robolectric.buildActivity(CurrentThreatStatus.class, status).setup().get();
		threats.findViewById(R.id.c_t_s_threatdetails).performClick();
		// Robolectric does not pass one built activity's result to another, so the test hands the
		// result code and intent to the dashboard itself.
		shadowOf(d).receiveResult(status, shadowOf(threats).getResultCode(), shadowOf(threats).getResultIntent());
		idle();
		// The returned MALAPPSTHREAT_STATUS switches the pane to the malicious-apps list, which
		// holds the single Malicious record.
		assertTrue(details(d) instanceof MalAppsAppGradesFragment);
		ListView mal = list(d);
		assertEquals(1, mal.getAdapter().getCount());
		mal.performItemClick(mal.getChildAt(0), 0, 0);
		Intent info = nextOf(RentevanPrivacyInfo1.class);
		assertEquals("com.example.freegame", info.getStringExtra("package"));
		// A malicious app opens its privacy info with mode -1.
		assertEquals(-1, info.getIntExtra("mode", 0));

		d.findViewById(R.id.help).performClick();
		assertEquals(2, nextOf(RentevanInfo1.class).getIntExtra("mode", 0));
		((ViewGroup) d.findViewById(R.id.help).getParent()).getChildAt(0).performClick();
		nextOf(RentevanUI.class);
		assertTrue(d.isFinishing());
		Dashboard back = dashboard(Dashboard.APPGRADES);
		// onKeyDown returns true, meaning the dashboard consumed Back itself to go home.
		assertTrue(back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		nextOf(RentevanUI.class);
		assertTrue(back.isFinishing());
	}

	@Test
	public void currentThreatStatusCountsTheDatabaseAndPicksTheGrades() {
		record("com.example.notes", "Safe", null, 85, "Internet");
		record("com.example.freegame", "Malicious", "Android.Trojan.FakeGame", -1, "SMS");
		record("com.example.slowscan", "Processing", null, -2);
		Activity a = Robolectric.buildActivity(CurrentThreatStatus.class).setup().get();
		assertEquals("Your device is at risk!", ((TextView) a.findViewById(R.id.c_t_s_threatmsg)).getText().toString());
		// Of the three records, one is Malicious, giving a threat count of 1. The two scanned apps
		// are the records that are not Processing.
		assertEquals("Threats found: 1", ((TextView) a.findViewById(R.id.c_t_s_threatfound)).getText().toString());
		assertEquals("Scanned apps: 2", ((TextView) a.findViewById(R.id.c_t_s_totalapps)).getText().toString());
		assertEquals("Apps with privacy issues: 2", ((TextView) a.findViewById(R.id.c_t_s_cdapps)).getText().toString());
		a.findViewById(R.id.c_t_s_threatdetails).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// This is the result code and extra that the dashboard test feeds back through
		// receiveResult.
		assertEquals(CurrentThreatStatus.MALAPPSTHREAT_STATUS,
				shadowOf(a).getResultIntent().getIntExtra(CurrentThreatStatus.CURRENTTHREATSTATUS, 0));
	}

	@Test
	public void currentThreatStatusWithNothingFoundHidesTheDetails() {
		record("com.example.notes", "Safe", null, 85);
		Activity a = Robolectric.buildActivity(CurrentThreatStatus.class).setup().get();
		// A single Safe record counts as secure; the expected text ends with a space, and the
		// details button is hidden.
		assertEquals("Your device is secure. ", ((TextView) a.findViewById(R.id.c_t_s_threatmsg)).getText().toString());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.c_t_s_threatdetails).getVisibility());
		a.findViewById(R.id.btnok).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void secureSurfingAndWifiSecurityOpenTheirNextStep() {
		Activity surfing = Robolectric.buildActivity(SecureSurfing.class).setup().get();
		surfing.findViewById(R.id.securesurfing_settings).performClick();
		PreferenceActivity prefs = Robolectric.buildActivity(SecureSurfingPreferencesTablet.class,
				nextOf(SecureSurfingPreferencesTablet.class)).setup().get();
		// The tablet settings point manage_urls at the tablet manage screen.
		assertEquals(ManageUrlsTablet.class.getName(),
				prefs.findPreference("manage_urls").getIntent().getComponent().getClassName());

		Activity wifi = Robolectric.buildActivity(WifiSecurity.class).setup().get();
		assertFalse(((TextView) wifi.findViewById(R.id.wifisecurity_description)).getText().toString().isEmpty());
		wifi.findViewById(R.id.wifisecurit_download).performClick();
		// The download button opens a market: URI built from the package name in the string
		// resources.
		assertEquals("market://details?id=" + wifi.getString(R.string.malwifi_pkg_name), next().getDataString());
	}

	@Test
	public void scanDeviceLongPressOffersTheActionsOfTheRowStatus() throws Exception {
		Dashboard d = scanDeviceOfNotesAndGame();
		ListView apps = list(d);
		Menu game = longPress(apps, 0);
		// The Malicious row offers three items. They are picked from last to first because item 0
		// replaces the pane, and the list read afterwards would no longer be this one.
		assertEquals(3, game.size());
		pick(d, game, 2);
		// Item 2 asks to uninstall and item 1 starts a rescan for the same package.
		assertEquals("package:com.example.freegame", next().getDataString());
		pick(d, game, 1);
		assertEquals("com.example.freegame", lastService().getStringExtra("package"));
		pick(d, game, 0);
		idle();
		assertTrue(details(d) instanceof MalAppsAppGradesFragment);

		((ListView) d.findViewById(android.R.id.list)).performItemClick(null, Dashboard.SCANDEVICE, 0);
		idle();
		// Returning to the scan device pane installs a new fragment, so the list is looked up
		// again.
		apps = list(d);
		// The Processing row gets an empty menu, while the Safe row's only item opens
		// AppGradesFragment.
		assertEquals(0, longPress(apps, 2).size());
		Menu notes = longPress(apps, 1);
		assertEquals(1, notes.size());
		pick(d, notes, 0);
		idle();
		assertTrue(details(d) instanceof AppGradesFragment);
	}

	/** Long-presses a row and returns the context menu built for it. */
	static Menu longPress(ListView list, int row) {
		list.getChildAt(row).performLongClick();
		ContextMenuBuilder menu = new ContextMenuBuilder(list.getContext());
		// Filling a fresh ContextMenuBuilder collects the items that the list's context-menu
		// creation adds after the long press.
		list.createContextMenu(menu);
		return menu;
	}

	static void pick(Activity a, Menu menu, int item) {
		// Delivers the item as a context-menu selection, as the framework would after a tap in the
		// menu.
		a.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.getItem(item));
	}

	@Test
	public void appGradesShowTheDeviceRankAndOpenTheGradeOfEachApp() throws Exception {
		// A stored percentile of 72 must show as "72% " in green, and after the update broadcast
		// 30 must show in red.
		com.rentevan.baseproject.util.AppUtil.insertPrivacypercentile(Host.app(), 72);
		Dashboard d = appGradesOfNotesAndFlashlight(25, "Location", "Contacts");
		assertTrue(details(d) instanceof AppGradesFragment);
		assertEquals(View.VISIBLE, d.findViewById(R.id.ranklayout1).getVisibility());
		TextView rank = (TextView) d.findViewById(R.id.privacyrank2);
		assertEquals("72% ", rank.getText().toString());
		assertEquals(d.getResources().getColor(R.color.green), rank.getCurrentTextColor());
		com.rentevan.baseproject.util.AppUtil.insertPrivacypercentile(Host.app(), 30);
		// This broadcast action makes the open pane read the percentile again.
		d.sendBroadcast(new Intent("rentevan_update_privacy_percentile"));
		idle();
		assertEquals("30% ", rank.getText().toString());
		assertEquals(Color.RED, rank.getCurrentTextColor());

		ListView apps = list(d);
		assertEquals(2, apps.getAdapter().getCount());
		// Flashlight is expected in row 0 and Notes in row 1.
		assertEquals("Flashlight", text(apps.getChildAt(0), R.id.privacydashboard_app_title));
		apps.performItemClick(apps.getChildAt(1), 1, 0);
		Intent notes = nextOf(RentevanPrivacyInfo1.class);
		assertEquals(85, notes.getIntExtra("rank", 0));
		assertEquals(1, notes.getIntExtra("mode", 0));
		// Notes, with rank 85, opens its privacy info with mode 1 and the grade A message.
		assertEquals(d.getString(R.string.s_rank_a_msg), notes.getStringExtra("message"));
		apps.performItemClick(apps.getChildAt(0), 0, 0);
		Activity flashlight = open(RentevanPrivacyInfo1.class);
		View card = flashlight.getWindow().getDecorView();
		// Flashlight, with rank 25, shows the grade D message with its remove button visible.
		assertEquals(d.getString(R.string.s_rank_d_msg), text(card, R.id.dialogmessage));
		assertEquals(View.VISIBLE, card.findViewById(R.id.removeButton).getVisibility());
	}

	@Test
	public void privacyLeaksCountTheAppsOfEachEventAndListThemInTheDetails() throws Exception {
		Dashboard d = appGradesOfNotesAndFlashlight(40, "Location", "Internet");
		((ListView) d.findViewById(android.R.id.list)).performItemClick(null, Dashboard.PRIVACYLEAKS, 0);
		idle();
		assertTrue(details(d) instanceof PrivacyLeaksFragment);
		ListView events = list(d);
		int location = -1;
		// Internet is counted for both apps and Location only for Flashlight; every other event
		// shows 0, and tapping such a row leaves the leaks pane in place.
		for (int i = 0; i < events.getChildCount(); i++) {
			String name = text(events.getChildAt(i), R.id.event_names);
			if (name.equals("Internet")) {
				assertEquals("2", text(events.getChildAt(i), R.id.app_count));
			} else if (name.equals("Location")) {
				assertEquals("1", text(events.getChildAt(i), R.id.app_count));
				location = i;
			} else {
				assertEquals("0", text(events.getChildAt(i), R.id.app_count));
				events.performItemClick(events.getChildAt(i), i, 0);
				assertTrue(details(d) instanceof PrivacyLeaksFragment);
			}
		}
		// Tapping the Location row, which has one app, opens its details with the event
		// description and a list holding only Flashlight.
		events.performItemClick(events.getChildAt(location), location, 0);
		idle();
		assertTrue(details(d) instanceof PrivacyLeaksDetailsFragment);
		assertEquals("Reads where you are", ((TextView) d.findViewById(R.id.info)).getText().toString());
		ListView apps = list(d);
		assertEquals(1, apps.getAdapter().getCount());
		assertEquals("Flashlight", text(apps.getChildAt(0), R.id.privacydashboard_app_title));
	}
}
