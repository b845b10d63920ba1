package com.quavitra.rentevan.av;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.quavitra.rentevan.av.cloudantivirus.CurrentThreatStatus;
import com.quavitra.rentevan.av.cloudantivirus.ScanDevice;
import com.quavitra.rentevan.av.privacydashboard.AppGradesFragment;
import com.quavitra.rentevan.av.schdulescan.SchdeuleScanTablet;
import com.quavitra.rentevan.av.securesurfing.SecureSurfingPreferencesTablet;
import com.rentevan.baseproject.customtypes.CApplicationsStatus;
import com.rentevan.baseproject.db.ApplicationStatusDB;

import cloudserver.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

/** The tablet screens, each opened from its tablet entry point. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	static Intent next() {
		return shadowOf(Host.app()).getNextStartedActivity();
	}

	static Intent nextOf(Class<?> cls) {
		Intent intent = next();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The service the app started last. */
	static Intent lastService() {
		Intent last = null;
		Intent i;
		while ((i = shadowOf(Host.app()).getNextStartedService()) != null) {
			last = i;
		}
		return last;
	}

	static void record(String pkg, String status, String malware) {
		CApplicationsStatus s = new CApplicationsStatus();
		s.setPackge(pkg);
		s.setStatus(status);
		s.setDate("2026-12-01");
		s.setMalware(malware);
		ApplicationStatusDB.getAppdb(Host.app()).insertIntoScanDevice(s);
	}

	/** Lets the fragments' loader threads post to the main looper until the list has settled. */
	static void idle() throws Exception {
		for (int i = 0; i < 20; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	static Dashboard dashboard(int index) throws Exception {
		Dashboard d = Robolectric.buildActivity(Dashboard.class,
				new Intent(Host.app(), Dashboard.class).putExtra(Dashboard.INDEX, index)).setup().get();
		idle();
		return d;
	}

	static Fragment details(Activity a) {
		return a.getFragmentManager().findFragmentById(R.id.details);
	}

	static ListView list(Activity a) {
		return (ListView) details(a).getView().findViewById(android.R.id.list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void homeKeepsTabletLayoutAndOpensEachScreen() {
		RentevanUI home = Robolectric.buildActivity(RentevanUI.class).setup().get();
		assertEquals(View.INVISIBLE, home.findViewById(R.id.sendbutton).getVisibility());
		assertNull(home.findViewById(R.id.bcloudantivirus));
		nextOf(Subscribe.class);

		home.findViewById(R.id.rentevan_settings).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		Menu menu = popup.getMenu();
		int[] modes = { 1, 2, 4 };
		for (int i = 0; i < modes.length; i++) {
			shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
			assertEquals(modes[i], nextOf(RentevanInfo1.class).getIntExtra("mode", 0));
		}
		home.findViewById(R.id.rentevan_feedback).performClick();
		nextOf(Feedback1.class);
		home.findViewById(R.id.rentevan_help).performClick();
		assertEquals(2, nextOf(RentevanInfo1.class).getIntExtra("mode", 0));
		home.findViewById(R.id.btn_securesuring).performClick();
		nextOf(SecureSurfing.class);
		home.findViewById(R.id.btn_malwifi).performClick();
		nextOf(WifiSecurity.class);
		home.findViewById(R.id.btn_privacydashboard).performClick();
		assertEquals(6, nextOf(Dashboard.class).getIntExtra(Dashboard.INDEX, 0));
		home.findViewById(R.id.btn_cloudantivirus).performClick();
		assertEquals(1, nextOf(Dashboard.class).getIntExtra(Dashboard.INDEX, 0));
		assertTrue(home.isFinishing());
	}

	@Test
	public void scanDeviceListsInstalledAppsWithTheirScanResults() throws Exception {
		Host.installApp("com.example.notes", "Notes");
		Host.installApp("com.example.freegame", "Free Game");
		record("com.example.notes", "Safe", null);
		record("com.example.freegame", "Malicious", "Android.Trojan.FakeGame");
		Dashboard d = dashboard(Dashboard.SCANDEVICE);
		assertTrue(details(d) instanceof ScanDevice);
		ListView titles = (ListView) d.findViewById(android.R.id.list);
		assertEquals(View.VISIBLE, titles.getAdapter().getView(1, null, titles)
				.findViewById(R.id.indicator).getVisibility());

		ListView apps = list(d);
		assertEquals(2, apps.getAdapter().getCount());
		View game = apps.getAdapter().getView(0, null, apps);
		assertEquals("Free Game", text(game, R.id.cantivirus_app_title));
		assertEquals("Malicious", text(game, R.id.cantivirus_app_status));
		assertEquals("2026-12-01", text(game, R.id.cantivirus_app_date));
		View notes = apps.getAdapter().getView(1, null, apps);
		assertEquals("Notes", text(notes, R.id.cantivirus_app_title));
		assertEquals("Safe", text(notes, R.id.cantivirus_app_status));

		apps.performItemClick(game, 0, 0);
		Intent info = nextOf(ApplicationInfoActivity1.class);
		assertEquals(-1, info.getIntExtra("mode", 0));
		assertTrue(info.getStringExtra("message").contains("Android.Trojan.FakeGame"));
		game.findViewById(R.id.cantivirus_scan_now).performClick();
		Intent remove = next();
		assertEquals(Intent.ACTION_DELETE, remove.getAction());
		assertEquals("package:com.example.freegame", remove.getDataString());
		notes.findViewById(R.id.cantivirus_scan_now).performClick();
		Intent rescan = lastService();
		assertEquals(ApplicationScanningService.class.getName(), rescan.getComponent().getClassName());
		assertEquals("com.example.notes", rescan.getStringExtra("package"));
	}

	@Test
	public void scanDeviceStartButtonScansTheDeviceAndShowsTheResults() throws Exception {
		Host.installApp("com.example.notes", "Notes");
		Host.installApp("com.example.freegame", "Free Game");
		Host.network(true);
		CloudServer.start();
		Dashboard d = dashboard(Dashboard.SCANDEVICE);
		try {
			d.findViewById(R.id.start_scanning_button).performClick();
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
		assertEquals(View.GONE, d.findViewById(R.id.headertext).getVisibility());
	}

	@Test
	public void dashboardRowsOpenTheirScreensAndBackReturnsHome() throws Exception {
		Dashboard d = dashboard(0);
		assertNull(details(d));
		ListView titles = (ListView) d.findViewById(android.R.id.list);
		titles.performItemClick(null, Dashboard.SCHDULESCAN, 0);
		nextOf(SchdeuleScanTablet.class);
		titles.performItemClick(null, Dashboard.SECURESURFING, 0);
		nextOf(SecureSurfing.class);
		titles.performItemClick(null, Dashboard.SCANDEVICE, 0);
		idle();
		assertTrue(details(d) instanceof ScanDevice);

		titles.performItemClick(null, Dashboard.CURRENTTHREATSTATUS, 0);
		Intent status = next();
		assertEquals(CurrentThreatStatus.class.getName(), status.getComponent().getClassName());
		shadowOf(d).receiveResult(status, Activity.RESULT_OK,
				new Intent().putExtra(CurrentThreatStatus.CURRENTTHREATSTATUS, CurrentThreatStatus.APPGRADES_STATUS));
		idle();
		assertTrue(details(d) instanceof AppGradesFragment);

		d.findViewById(R.id.help).performClick();
		assertEquals(2, nextOf(RentevanInfo1.class).getIntExtra("mode", 0));
		((ViewGroup) d.findViewById(R.id.help).getParent()).getChildAt(0).performClick();
		nextOf(RentevanUI.class);
		assertTrue(d.isFinishing());
		Dashboard back = dashboard(Dashboard.APPGRADES);
		assertTrue(back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		nextOf(RentevanUI.class);
		assertTrue(back.isFinishing());
	}

	@Test
	public void currentThreatStatusCountsTheDatabaseAndPicksTheGrades() {
		record("com.example.notes", "Safe", null);
		record("com.example.freegame", "Malicious", "Android.Trojan.FakeGame");
		record("com.example.slowscan", "Processing", null);
		Activity a = Robolectric.buildActivity(CurrentThreatStatus.class).setup().get();
		assertEquals("Your device is at risk!", ((TextView) a.findViewById(R.id.c_t_s_threatmsg)).getText().toString());
		assertEquals("Threats found: 1", ((TextView) a.findViewById(R.id.c_t_s_threatfound)).getText().toString());
		assertEquals("Scanned apps: 2", ((TextView) a.findViewById(R.id.c_t_s_totalapps)).getText().toString());
		a.findViewById(R.id.c_t_s_threatdetails).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(CurrentThreatStatus.MALAPPSTHREAT_STATUS,
				shadowOf(a).getResultIntent().getIntExtra(CurrentThreatStatus.CURRENTTHREATSTATUS, 0));
	}

	@Test
	public void currentThreatStatusWithNothingFoundHidesTheDetails() {
		record("com.example.notes", "Safe", null);
		Activity a = Robolectric.buildActivity(CurrentThreatStatus.class).setup().get();
		assertEquals("Your device is secure. ", ((TextView) a.findViewById(R.id.c_t_s_threatmsg)).getText().toString());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.c_t_s_threatdetails).getVisibility());
		a.findViewById(R.id.btnok).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void secureSurfingAndWifiSecurityOpenTheirNextStep() {
		Activity surfing = Robolectric.buildActivity(SecureSurfing.class).setup().get();
		surfing.findViewById(R.id.securesurfing_settings).performClick();
		nextOf(SecureSurfingPreferencesTablet.class);

		Activity wifi = Robolectric.buildActivity(WifiSecurity.class).setup().get();
		assertFalse(((TextView) wifi.findViewById(R.id.wifisecurity_description)).getText().toString().isEmpty());
		wifi.findViewById(R.id.wifisecurit_download).performClick();
		assertEquals("market://details?id=" + wifi.getString(R.string.malwifi_pkg_name), next().getDataString());
	}
}
