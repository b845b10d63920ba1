package com.quavitra.rentevan.av;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import browser.BrowserHistoryProvider;
import cloudserver.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host that starts the app: a device with a few user apps on Wi-Fi, the cloud server
 * stand-in, and the launcher activity. It prints what a user would see and saves a PNG of the
 * screen under target/. Run it with the README's start command; the default test run leaves it
 * out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/**
	 * Package name and label of each app installed before the launch.
	 */
	static final String[][] SAMPLE_APPS = {
			{ "com.example.notes", "Notes" },
			{ "com.example.flashlight", "Flashlight" },
			{ "com.example.freegame", "Free Game" } };

	@Test
	public void phone() throws Exception {
		Activity home = launch("phone");
		// What the user sees on a tap on Cloud Anti-Virus: the panel with the scan's threat count.
		home.findViewById(R.id.bcloudantivirus).performClick();
		System.out.println("=== After a tap on Cloud Anti-Virus:");
		print(home.findViewById(R.id.rcloudAntivirousLayout), "");
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tablet() throws Exception {
		launch("tablet");
	}

	static Activity launch(String name) throws Exception {
		CloudServer.start();
		try {
			Host.reset();
			// Network on before the launch, so the launch's requests can reach the server.
			Host.network(true);
			for (String[] app : SAMPLE_APPS) {
				Host.installApp(app[0], app[1]);
			}
			Robolectric.setupContentProvider(BrowserHistoryProvider.class, BrowserHistoryProvider.AUTHORITY);
			Activity home = Robolectric.buildActivity(RentevanUI.class).setup().get();
			Host.settle(2000, 120000);
			show(home, name);
			return home;
		} finally {
			CloudServer.stop();
		}
	}

	/** Prints the screen, what the launch started and the ongoing notification; saves the PNG. */
	static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("=== Screen: " + activity.getClass().getSimpleName());
		print(root, "");
		System.out.println("=== Activities started:");
		Intent intent;
		// Drains the started-activity queue while printing it.
		while ((intent = shadowOf(Host.app()).getNextStartedActivity()) != null) {
			System.out.println("  " + intent);
		}
		System.out.println("=== Services started: " + Host.started);
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			System.out.println("=== Notification:");
			// Only notifications with a custom content view are printed; apply() inflates it
			// without a parent.
			if (n.contentView != null) {
				print(n.contentView.apply(Host.app(), null), "");
			}
		}
		// The decor view must be laid out: createBitmap rejects a width or height of 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("=== Saved " + png.getAbsolutePath());
	}

	private static void print(View view, String indent) {
		// Views that are not VISIBLE are skipped with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		if (view.getId() != View.NO_ID) {
			// An id with no resource entry name prints with no name instead of aborting the dump.
			try {
				id = " #" + view.getResources().getResourceEntryName(view.getId());
			} catch (Exception e) {
				id = "";
			}
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
