package com.quavitra.rentevan.av;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Tablet screen for the Wi-Fi security companion app while it is not installed; its button opens
 * the store page of that app.
 */
public class WifiSecurity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wifi_security1);
		findViewById(R.id.wifisecurit_download).setOnClickListener(this);
	}

	/**
	 * Every click routed here opens the store page of the companion app.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + getString(R.string.malwifi_pkg_name)));
		// Without a store app startActivity throws, so the same intent is retried with the store's
		// web address.
		try {
			startActivity(intent);
		} catch (Exception e) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getString(R.string.malwifi_pkg_name)));
			startActivity(intent);
		}
	}
}
