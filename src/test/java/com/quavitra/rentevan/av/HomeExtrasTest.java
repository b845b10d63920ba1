/*
 * Exercises the phone home screen's secondary buttons under Robolectric. Each test launches
 * RentevanUI through `home`, clicks a button or calls its handler, then uses `follow` to build the
 * activity that was started. It checks that activity's text, the toasts, the preferences, the
 * alarms or the posts the local CloudServer received. home(false) leaves the sign-up flag unset,
 * so the launch itself opens Subscribe. home(true) sets the flag first, so the next started
 * activity is the one the test's click opened. Posts leave on background threads, so awaitOne
 * polls for them.
 */
package com.quavitra.rentevan.av;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quavitra.rentevan.av.util.PreferenceUtil;
import com.rentevan.baseproject.util.httputil.PostSubScribtion;

import java.util.List;
import java.util.Map;

import cloudserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The phone home's feedback, sign-up, about/help/terms, settings and companion-app buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeExtrasTest {

	@Before
	public void setUp() throws Exception {
		Host.reset();
		CloudServer.start();
		CloudServer.clearReceived();
	}

	@After
	public void tearDown() {
		CloudServer.stop();
	}

	@Test
	public void feedbackChecksTheFormThenPostsWhatWasTyped() throws Exception {
		RentevanUI home = home(true);
		home.onClickRentevanFeedback(null);
		Feedback feedback = follow(Feedback.class);
		View send = feedback.findViewById(R.id.sendbutton);

		type(feedback, R.id.tfeedback, "Nice app");
		send.performClick();
		// An empty e-mail is refused first, even when the feedback text is filled in.
		assertEquals(string(R.string.mis_text26), ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.tEmail, "me@host");
		// An address without a dotted domain is refused as well.
		send.performClick();
		assertEquals(string(R.string.mis_text26), ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.tEmail, "me@example.org");
		type(feedback, R.id.tfeedback, "");
		send.performClick();
		// With a valid address, empty feedback gets its own message, and the screen stays open.
		assertEquals(string(R.string.mis_text27), ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		type(feedback, R.id.tfeedback, "Nice app #1");
		send.performClick();
		assertEquals(string(R.string.mis_text25), ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
		Map<String, String> post = awaitOne("/feedback");
		assertEquals(string(R.string.mis_text28), post.get("subject"));
		// The "#" typed in the feedback is missing from the posted comment, so "Nice app #1"
		// arrives as "Nice app 1".
		assertEquals("Nice app 1", post.get("comment"));
		assertEquals("me@example.org", post.get("email"));
		// The device's android_id is added to the post without the user typing it.
		assertNotNull(post.get("android_id"));
	}

	@Test
	public void signUpAtLaunchPostsNameEmailAndTimeZone() throws Exception {
		home(false);
		Subscribe subscribe = follow(Subscribe.class);
		type(subscribe, R.id.tName, "Ann");
		type(subscribe, R.id.tEmail, "ann@");
		// "ann@" fails the same e-mail check as the feedback form. The name is not checked.
		subscribe.findViewById(R.id.okButton).performClick();
		assertEquals(string(R.string.mis_text26), ShadowToast.getTextOfLatestToast());
		assertFalse(subscribe.isFinishing());

		type(subscribe, R.id.tEmail, "ann@example.org");
		subscribe.findViewById(R.id.okButton).performClick();
		assertEquals(string(R.string.sucessfully_subcribe), ShadowToast.getTextOfLatestToast());
		assertTrue(subscribe.isFinishing());
		Map<String, String> post = awaitOne("/subscribe");
		assertEquals("Ann", post.get("name"));
		assertEquals("ann@example.org", post.get("email"));
		assertEquals(PostSubScribtion.getTimeZone(), post.get("time_zone"));
		// The flag is now set, so a second launch opens no sign-up screen.
		home(false);
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}

	@Test
	public void laterArmsTheReminderThatOpensSignUpAgain() throws Exception {
		home(false);
		Subscribe subscribe = follow(Subscribe.class);
		subscribe.findViewById(R.id.later).performClick();
		assertTrue(subscribe.isFinishing());
		home(false);
		// "Later" also sets the flag, so the next launch opens nothing until the reminder fires.
		assertNull(shadowOf(Host.app()).getNextStartedActivity());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm reminder = null;
		// Finds the alarm whose PendingIntent targets ScheduleSubscription; with several matches
		// the last one is kept.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (ScheduleSubscription.class.getName().equals(intent.getComponent().getClassName())) {
				reminder = alarm;
			}
		}
		assertNotNull(reminder);
		alarms.fireAlarm(reminder);
		// Firing the alarm opens Subscribe and clears the flag, so the launch after it opens
		// Subscribe again.
		shadowOf(Looper.getMainLooper()).idle();
		follow(Subscribe.class);
		home(false);
		follow(Subscribe.class);
	}

	@Test
	public void infoScreensShowTheTextOfTheirMode() throws Exception {
		RentevanUI home = home(true);
		home.onClickRentevanInfo(null);
		RentevanInfo about = follow(RentevanInfo.class);
		assertEquals(string(R.string.about_dialog_title), text(about, R.id.c_t_s_title));
		assertTrue(text(about, R.id.c_t_s_msg).contains(string(R.string.about_dialog_msg14)));
		View terms = about.findViewById(R.id.termsofuse_link);
		// The about screen shows a terms of use link that opens the terms mode.
		assertEquals(View.VISIBLE, terms.getVisibility());
		terms.performClick();
		RentevanInfo termsScreen = follow(RentevanInfo.class);
		assertEquals(string(R.string.terms_of_use_dialog_title), text(termsScreen, R.id.c_t_s_title));
		assertTrue(text(termsScreen, R.id.c_t_s_msg).contains(string(R.string.terms_of_use_h20)));
		// The terms screen hides the extra link, and its button closes it.
		assertEquals(View.GONE, termsScreen.findViewById(R.id.c_t_s_link).getVisibility());
		termsScreen.findViewById(R.id.btndownload).performClick();
		assertTrue(termsScreen.isFinishing());

		home.onClickRentevanHelp(null);
		RentevanInfo help = follow(RentevanInfo.class);
		assertEquals(string(R.string.help_dialog_title), text(help, R.id.c_t_s_title));
		assertTrue(text(help, R.id.c_t_s_msg).contains(string(R.string.help_h71)));
		assertEquals(string(R.string.mis_text71), text(help, R.id.c_t_s_link));
		// Help shows its own link and no terms link.
		assertEquals(View.GONE, help.findViewById(R.id.termsofuse_link).getVisibility());

		home.help(null);
		// The tablet help opens RentevanInfo1, whose text has a different help paragraph.
		RentevanInfo1 tabletHelp = follow(RentevanInfo1.class);
		String msg = text(tabletHelp, R.id.c_t_s_msg);
		assertTrue(msg.contains(string(R.string.help_h51)));
		assertFalse(msg.contains(string(R.string.help_h71)));

		home.onClickTermsofuse(null);
		// Terms of use is started with mode 4.
		assertEquals(4, shadowOf(Host.app()).getNextStartedActivity().getIntExtra("mode", 0));
		// RentevanInfo started without a mode finishes at once.
		assertTrue(Robolectric.buildActivity(RentevanInfo.class).setup().get().isFinishing());
	}

	@Test
	public void settingHidesTheNotificationIconAndIsKept() throws Exception {
		// Creates the notification service, so a notification exists before the setting is
		// changed.
		Robolectric.buildService(NotificationService.class).create();
		RentevanUI home = home(true);
		home.onClickRentevanSettings(null);
		RentevanSettings settings = follow(RentevanSettings.class);
		CheckBox box = (CheckBox) settings.findViewById(R.id.notification);
		assertTrue(box.isChecked());
		// Checked by default, which shows the pixel icon in the notification.
		assertEquals(R.drawable.pixelicon, notificationIcon());

		box.performClick();
		assertEquals(R.drawable.rentevan_icon, notificationIcon());
		home.onClickRentevanSettings(null);
		box = (CheckBox) follow(RentevanSettings.class).findViewById(R.id.notification);
		// The unchecked state is kept in storage and read when the settings screen is reopened.
		assertFalse(box.isChecked());
		box.performClick();
		assertEquals(R.drawable.pixelicon, notificationIcon());
	}

	@Test
	public void missingCompanionAppsExpandTheirPanelWhichOpensTheStore() throws Exception {
		RentevanUI home = home(true);
		// Each row holds the home button, the download button of its expanded panel and the
		// package name resource that the store link uses.
		int[][] buttons = { { R.id.bMalWifi, R.id.malwifi_settings, R.string.malwifi_pkg_name },
				{ R.id.bBackupRestore, R.id.downloadbackup_restore, R.string.backuprestore_pkg_name },
				{ R.id.bspamdefence, R.id.download_spamdefense, R.string.s_spam_defense_package_name1 } };
		for (int[] b : buttons) {
			home.findViewById(b[0]).performClick();
			// With the companion app missing, the click hides the button and shows a panel with a
			// download button.
			assertEquals(View.GONE, home.findViewById(b[0]).getVisibility());
			home.findViewById(b[1]).performClick();
			Intent store = shadowOf(Host.app()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("market://details?id=" + string(b[2]), store.getDataString());
		}
		// The toast from the last download click.
		assertEquals(string(R.string.mis_text44), ShadowToast.getTextOfLatestToast());

		// Without a store app the web address is opened.
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
		// Registers only a https browser, and checkActivities makes startActivity fail when
		// nothing resolves, so the market URI fails and the web fallback opens.
		shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(browser, web);
		shadowOf(Host.app()).checkActivities(true);
		home.findViewById(R.id.downloadbackup_restore).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=" + string(R.string.backuprestore_pkg_name),
				shadowOf(Host.app()).getNextStartedActivity().getDataString());
	}

	@Test
	public void installedCompanionAppsAreLaunched() throws Exception {
		// Spam defense is launched by this third package name, even though the first one is
		// installed too.
		String spam = string(R.string.s_spam_defense_package_name3);
		for (int pkg : new int[] { R.string.malwifi_pkg_name, R.string.backuprestore_pkg_name,
				R.string.s_spam_defense_package_name1, R.string.s_spam_defense_package_name3 }) {
			installWithLauncher(string(pkg));
		}
		RentevanUI home = home(true);
		int[][] buttons = { { R.id.bMalWifi, R.string.malwifi_pkg_name },
				{ R.id.bBackupRestore, R.string.backuprestore_pkg_name } };
		for (int[] b : buttons) {
			home.findViewById(b[0]).performClick();
			assertEquals(string(b[1]), shadowOf(Host.app()).getNextStartedActivity().getComponent().getPackageName());
			// An installed app is launched directly, and its button stays visible.
			assertEquals(View.VISIBLE, home.findViewById(b[0]).getVisibility());
		}
		home.findViewById(R.id.bspamdefence).performClick();
		assertEquals(spam, shadowOf(Host.app()).getNextStartedActivity().getComponent().getPackageName());
		// No download panel exists for spam defense once its app is installed.
		assertNull(home.findViewById(R.id.download_spamdefense));
	}

	/**
	 * Adds a MAIN/LAUNCHER activity, so the installed package has an entry point that the home
	 * screen can start.
	 */
	private static void installWithLauncher(String pkg) throws Exception {
		Host.installApp(pkg, pkg);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(main, launcher);
	}

	/** Launches the phone home; an app not signed up opens Subscribe from there. */
	private static RentevanUI home(boolean signedUp) {
		if (signedUp) {
			PreferenceUtil.setSubscribe(Host.app(), true);
		}
		return Robolectric.buildActivity(RentevanUI.class).setup().get();
	}

	/** Opens the next started activity, which must be of class cls. */
	private static <T extends Activity> T follow(Class<T> cls) {
		Intent intent = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static Map<String, String> awaitOne(String path) throws Exception {
		// Waits at most 100 × 50 ms = 5 s for a post, then requires exactly one.
		for (int i = 0; i < 100 && CloudServer.received(path).isEmpty(); i++) {
			Thread.sleep(50);
		}
		List<Map<String, String>> posts = CloudServer.received(path);
		assertEquals(1, posts.size());
		return posts.get(0);
	}

	private static int notificationIcon() {
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// Exactly one notification must be posted, so the icon read belongs to the ongoing one.
		assertEquals(1, all.size());
		return all.get(0).icon;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return Host.app().getString(id);
	}
}
