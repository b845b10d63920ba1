package com.quavitra.rentevan.av;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;


import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The device's part for the start class and the tests: installed apps, the active network, and
 * the running of the services that the app starts.
 */
public class Host {
	/**
	 * Keyed by the service's full class name. The map is static, so a controller outlives its test
	 * unless reset() clears it.
	 */
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/** The simple names of the services started so far, in order. */
	public static final List<String> started = new ArrayList<>();

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Installs a user app whose APK file holds "sample-apk:" and its package name. */
	public static PackageInfo installApp(String pkg, String label) throws Exception {
		// The package manager is handed a real file path, so code that opens sourceDir finds a
		// file. Its content is only the marker text, e.g. "sample-apk:com.example.notes".
		File apk = new File(app().getCacheDir(), pkg + ".apk");
		try (FileOutputStream out = new FileOutputStream(apk)) {
			out.write(("sample-apk:" + pkg).getBytes(StandardCharsets.UTF_8));
		}
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = 1;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(app().getPackageManager()).installPackage(info);
		return info;
	}

	/** Makes Wi-Fi (or the mobile network) the active network. */
	public static void network(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		int type = wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Creates and starts each service the app asked for, and stops each it stopped. */
	@SuppressWarnings("unchecked")
	public static boolean runServices() throws Exception {
		ShadowApplication shadow = shadowOf(app());
		boolean any = false;
		Intent intent;
		// Stops are drained before starts. A service both stopped and started since the last call
		// is destroyed first and then built again. A stop for a service not running here still
		// counts as activity.
		while ((intent = shadow.getNextStoppedService()) != null) {
			ServiceController<? extends Service> controller = services.remove(className(intent));
			if (controller != null) {
				controller.destroy();
			}
			any = true;
		}
		while ((intent = shadow.getNextStartedService()) != null) {
			String name = className(intent);
			ServiceController<? extends Service> controller = services.get(name);
			// One controller per class. A repeated start reuses the created service and only calls
			// onStartCommand again, without a second onCreate.
			if (controller == null) {
				// The intent must be explicit, with a component naming a loadable Service class.
				// className() reads the component without a null check.
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, controller);
			}
			started.add(intent.getComponent().getShortClassName());
			// Every start is delivered with flags 0 and start id 1.
			controller.withIntent(intent).startCommand(0, 1);
			any = true;
		}
		return any;
	}

	/** Lets the main looper, the started services and the app's threads run until all is quiet. */
	public static void settle(long quietMillis, long maxMillis) throws Exception {
		// Returns once no service, looper message or running app service has been seen for
		// quietMillis in a row. With quietMillis 200 that takes about four quiet passes of 50 ms.
		// When maxMillis runs out it returns without any error.
		long end = System.currentTimeMillis() + maxMillis;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			boolean busy = runServices();
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				busy = true;
			}
			if (busy || RentevanApplication.getInstance().isServiceRunning()) {
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince >= quietMillis) {
				return;
			}
			Thread.sleep(50);
		}
	}

	/** The next started activity of class cls, skipping the others; null when none was started. */
	public static Intent nextStartedActivity(Class<?> cls) {
		Intent intent;
		// Intents skipped on the way are consumed and cannot be read again. Started activities
		// without a component are skipped.
		while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
				return intent;
			}
		}
		return null;
	}

	/** Forgets the services of an earlier test in the same process. */
	public static void reset() {
		// Must run before each test, since both collections are static.
		services.clear();
		started.clear();
	}

	private static String className(Intent intent) {
		ComponentName component = intent.getComponent();
		return component.getClassName();
	}
}
