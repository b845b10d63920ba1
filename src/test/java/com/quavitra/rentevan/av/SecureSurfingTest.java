/*
 * Checks secure surfing end to end. Visits written to the browser history provider drive
 * SecureSurfingService. The service posts each URL it checks to the local CloudServer at
 * /urlcheck, and for a page the test expects to be flagged it writes a warning HTML file to
 * external storage and opens it with ACTION_VIEW. Other cases cover the URL cache, the white list,
 * turning the feature off, and adding or removing white-list sites from the phone and tablet
 * settings screens. Each test starts a fresh server with no recorded requests, a shared storage
 * directory and a registered provider, and visit blocks until any checker thread finishes.
 */
package com.quavitra.rentevan.av;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quavitra.rentevan.av.securesurfing.ManageUrls;
import com.quavitra.rentevan.av.securesurfing.ManageUrlsTablet;
import com.quavitra.rentevan.av.securesurfing.RedirectPage;
import com.quavitra.rentevan.av.securesurfing.SecureSurfingPreferences;
import com.quavitra.rentevan.av.securesurfing.SecureSurfingPreferencesTablet;
import com.quavitra.rentevan.av.securesurfing.URLChecker;
import com.quavitra.rentevan.av.securesurfing.WhiteList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import browser.BrowserHistoryProvider;
import cloudserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecureSurfingTest {

	@Before
	public void setUp() throws Exception {
		Host.reset();
		// The server is started and its record cleared for every test, so each count of /urlcheck
		// requests starts from zero.
		CloudServer.start();
		CloudServer.clearReceived();
		// one external storage, present as on a device, for every test: RedirectPage keeps its path
		// in a static constant
		File sdcard = new File("target/sdcard").getAbsoluteFile();
		// mkdirs makes the directory the first time; on later runs it already exists and the call
		// changes nothing.
		sdcard.mkdirs();
		// All tests must share one directory because the redirect file path is fixed once in a
		// static constant.
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		// Registers the history provider under its authority so BrowserHistoryProvider.visit has a
		// provider to write to.
		Robolectric.setupContentProvider(BrowserHistoryProvider.class, BrowserHistoryProvider.AUTHORITY);
	}

	@After
	public void tearDown() {
		// @After runs even when a test fails, so the server never outlives its test.
		CloudServer.stop();
	}

	@Test
	public void launchWatchesHistoryAndReplacesUnsafePageByWarning() throws Exception {
		Robolectric.buildActivity(RentevanUI.class).setup();
		// The launch only queues the service intent; the test has to create the service and
		// deliver the start command with that same intent itself.
		Intent intent = startedService(SecureSurfingService.class);
		Robolectric.buildService(SecureSurfingService.class, intent).create().startCommand(0, 1);
		String url = "http://www.malware-test.example/login?a=1&b=2";
		visit(url);

		List<Map<String, String>> sent = CloudServer.received("/urlcheck");
		assertEquals(1, sent.size());
		// The request carries the visited URL as form field url, versionName 1, and an androidID,
		// whose value is checked only for its 32-character length.
		assertEquals(url, sent.get(0).get("url"));
		assertEquals("1", sent.get(0).get("versionName"));
		assertEquals(32, sent.get(0).get("androidID").length());
		// RedirectPage.REDIRECT_URL_FILENAME lies under the external storage set in setUp.
		File page = new File(RedirectPage.REDIRECT_URL_FILENAME);
		String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
		assertTrue(html.contains(Host.app().getString(R.string.mis_text66)));
		// The URL must appear HTML-escaped: ?a=1&b=2 in the page reads ?a=1&amp;b=2.
		assertTrue(html.contains(TextUtils.htmlEncode(url)));
		Intent view = viewed();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(page), view.getData());

		// the browser then shows the warning page, which is not checked itself
		visit(Uri.fromFile(page).toString());
		// Opening the file: URI of the warning page adds no request, so the count stays at 1.
		assertEquals(1, CloudServer.received("/urlcheck").size());
	}

	@Test
	public void safePageIsCachedAndNotAskedAgain() throws Exception {
		Robolectric.buildService(SecureSurfingService.class).create();
		String url = "http://news.example.org/today";
		visit(url);
		assertTrue(URLChecker.isInCache(url));
		visit(url);
		// The second visit is answered from the cache, so only one request was sent.
		assertEquals(Arrays.asList(url), sentUrls());
		// A null result means no ACTION_VIEW was started, so no warning page was shown.
		assertEquals(null, viewed());
	}

	@Test
	public void whiteListedPagesAreNotSent() throws Exception {
		WhiteList.insert(Host.app(), "http://trusted.example");
		Robolectric.buildService(SecureSurfingService.class).create();
		// This URL is expected never to reach the server, even though the user's list is still
		// off.
		visit("https://www.wikipedia.org/wiki/Android");
		// Sent despite being inserted into the list, because KEY_WHITE_LIST is not yet set.
		visit("http://trusted.example/a");
		// commit writes synchronously, so the setting is stored before the next visit is checked.
		Host.app().getSharedPreferences(SecureSurfingPreferences.PREF_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(SecureSurfingPreferences.KEY_WHITE_LIST, true).commit();
		// After the switch is on, this www form of the inserted site is not sent.
		visit("http://www.trusted.example/b");
		// the user's list counts only once it is switched on
		assertEquals(Arrays.asList("http://trusted.example/a"), sentUrls());
	}

	@Test
	public void turningSecureSurfingOffInSettingsStopsChecks() throws Exception {
		RentevanUI home = Robolectric.buildActivity(RentevanUI.class).setup().get();
		home.findViewById(R.id.bsecuresurfing).performClick();
		home.findViewById(R.id.securesurfing_settings).performClick();
		Intent intent = startedActivity(SecureSurfingPreferences.class);
		SecureSurfingPreferences prefs = Robolectric.buildActivity(SecureSurfingPreferences.class, intent).setup().get();
		assertTrue(((CheckBoxPreference) prefs.findPreference("secure_surfing")).isChecked());
		// One tap on the checked box turns the feature off, and the test then expects both the
		// application flag and the stored preference to read false.
		click(prefs, "secure_surfing");
		assertEquals("Secure Surfing Disabled", ShadowToast.getTextOfLatestToast());
		assertFalse(RentevanApplication.getInstance().isSecureSurfingEnabled());
		assertFalse(SecureSurfingPreferences.isSecureSurfing(Host.app()));

		Robolectric.buildService(SecureSurfingService.class).create();
		visit("http://phish.example.net/login");
		// With the feature off, a visit sends nothing and shows no warning.
		assertEquals(0, sentUrls().size());
		assertEquals(null, viewed());
	}

	@Test
	public void sitesAddedInDialogAndRemovedInManageUrlsAreKept() throws Exception {
		SecureSurfingPreferences prefs = Robolectric.buildActivity(SecureSurfingPreferences.class).setup().get();
		// An empty entry and one without a scheme are rejected with these toasts, and a rejected
		// entry leaves the dialog open.
		assertEquals("Empty url cannot be added", add(prefs, ""));
		assertEquals("Invalid url", add(prefs, "trusted.example"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Added to White list", add(prefs, "http://Trusted.example"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(((CheckBoxPreference) prefs.findPreference("whitelist")).isChecked());
		assertTrue(SecureSurfingPreferences.isWhiteListEnabled(Host.app()));
		add(prefs, "http://other.example");
		// reloaded sorts its copy, so this order does not depend on insertion order.
		assertEquals(Arrays.asList("http://other.example", "http://trusted.example"), reloaded());

		click(prefs, "manage_urls");
		// Removing through ManageUrls must persist, because reloaded reads the stored list again.
		removeFrom(ManageUrls.class, startedActivity(ManageUrls.class), "http://trusted.example");
		assertEquals(Arrays.asList("http://other.example"), reloaded());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletSettingsManageTheListInManageUrlsTablet() throws Exception {
		WhiteList.insert(Host.app(), "http://trusted.example");
		// Loading fills WhiteList.userWhiteListCache, which removeFrom needs in order to find the
		// row of the entry.
		WhiteList.loadFromSharedPref(Host.app());
		SecureSurfingPreferencesTablet prefs = Robolectric.buildActivity(SecureSurfingPreferencesTablet.class).setup().get();
		click(prefs, "manage_urls");
		removeFrom(ManageUrlsTablet.class, startedActivity(ManageUrlsTablet.class), "http://trusted.example");
		assertEquals(new ArrayList<String>(), reloaded());
	}

	/** The browser visits url; waits for the check it starts, if any. */
	private static void visit(String url) throws Exception {
		Thread.sleep(5);
		BrowserHistoryProvider.visit(Host.app(), url);
		// Runs the work the insert posted to the main looper before looking for a checker thread.
		shadowOf(Looper.getMainLooper()).idle();
		// Joins each thread named URLChecker-Thread for up to 20 s. When no check is started
		// (cached, white-listed or disabled) none is found and visit returns at once, and joining
		// a thread that has already ended returns immediately.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("URLChecker-Thread")) {
				t.join(20000);
			}
		}
	}

	private static List<String> sentUrls() {
		List<String> urls = new ArrayList<>();
		// Each recorded request is a map of its form fields, kept in arrival order.
		for (Map<String, String> parts : CloudServer.received("/urlcheck")) {
			urls.add(parts.get("url"));
		}
		return urls;
	}

	private static Intent viewed() {
		Intent intent;
		// Consumes started activities until the first ACTION_VIEW; any intents before it are
		// dropped, and null means no view was started at all.
		while ((intent = shadowOf(Host.app()).getNextStartedActivity()) != null) {
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	private static Intent startedActivity(Class<? extends Activity> cls) {
		Intent intent = Host.nextStartedActivity(cls);
		// A null result becomes a failing assertion that names the missing class.
		if (intent == null) {
			throw new AssertionError(cls.getSimpleName() + " was not started");
		}
		return intent;
	}

	private static Intent startedService(Class<?> cls) {
		Intent intent;
		// Services started before the matching one are consumed and lost to later reads.
		while ((intent = shadowOf(Host.app()).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(cls.getName())) {
				return intent;
			}
		}
		throw new AssertionError(cls.getSimpleName() + " was not started");
	}

	/** Taps the preference with this key on the settings screen. */
	private static void click(PreferenceActivity prefs, String key) {
		// Idling before the lookup lets the settings list populate, and idling after the click
		// runs the work the click posted.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = prefs.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The loop does not stop at a match, so every row whose key matches gets a click; the
			// row's position and its adapter id are passed to performItemClick.
			if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
				list.performItemClick(null, i, adapter.getItemId(i));
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types url into the add-site dialog and saves it; returns the toast shown. */
	private static String add(PreferenceActivity prefs, String url) {
		click(prefs, "add_urls");
		// The latest dialog is the one the add_urls tap just opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.url)).setText(url);
		dialog.findViewById(R.id.saveButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// If the save shows no toast, the text of an earlier toast is returned instead.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Checks url in the manage screen, taps remove and leaves the screen. */
	private static void removeFrom(Class<? extends Activity> cls, Intent intent, String url) {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		ListView list = (ListView) controller.get().findViewById(android.R.id.list);
		// The row clicked is the url's index in userWhiteListCache, so the screen has to list the
		// cache in that same order.
		int position = WhiteList.userWhiteListCache.indexOf(url);
		assertTrue(position >= 0);
		list.performItemClick(null, position, position);
		controller.get().findViewById(R.id.remove).performClick();
		// Taking the screen through pause, stop and destroy runs its leaving callbacks before the
		// caller reloads the list.
		controller.pause().stop().destroy();
	}

	/** The user's white list as a restart of the list loads it, sorted. */
	private static List<String> reloaded() {
		WhiteList.loadFromSharedPref(Host.app());
		// Sorts a copy so the shared cache keeps its own order.
		List<String> urls = new ArrayList<>(WhiteList.userWhiteListCache);
		Collections.sort(urls);
		return urls;
	}
}
