/*
 * Displays a dialog-style verdict for one installed package using the extras "package", "mode",
 * "rank", "title", "message" and "adv_link". The mode chooses the controls: OK alone for safe and
 * never-scanned apps, Remove and Ignore for malicious and D-grade apps, with the details link kept
 * only for malicious ones. The rank is passed to two ranking views, the icon comes from the
 * package's ApplicationInfo with the app's icon as fallback, and Remove hands the package to the
 * system uninstall screen before closing.
 */
package com.quavitra.rentevan.av;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentevan.baseproject.util.Logs;
import com.quavitra.rentevan.av.privacydashboard.widget.PrivacyRankingProgressBar;
import com.quavitra.rentevan.av.util.PackageUtil;

/**
 * Same behavior as RentevanPrivacyInfo, with the same extras and layout.
 */
public class RentevanPrivacyInfo1 extends Activity {

	/**
	 * Mode codes matched against the "mode" extra; any other value, including 0 for a missing key,
	 * changes no visibility.
	 */
	private static final int MALICIOUS_APP = -1;
	private static final int SAFE_APP = 1;
	private static final int APP_NEVER_SCAN = 2;
	private static final int D_GRADE_APP = -2;

	/**
	 * Both views show the same rank, one through setRanking and one through setRankingbars.
	 */
	private PrivacyRankingProgressBar app_rank_alphabest;
	private PrivacyRankingProgressBar app_rank_bars;
	private String appLabel;
	/**
	 * Held in a field so the Remove click listener can build the uninstall URI after onCreate
	 * returns.
	 */
	private String mPackage;
	private Drawable icon;
	private Button btnOk;
	private Button btnIgnore;
	private Button btnRemove;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle extra = getIntent().getExtras();
		if (extra == null) {
			finish();
			return;
		}
		mPackage = extra.getString("package");
		int mode = extra.getInt("mode");
		// Reads as 0 when the "rank" key is absent.
		int rank = extra.getInt("rank");
		String title = extra.getString("title");
		String message = extra.getString("message");
		String link = extra.getString("adv_link");

		// A missing "adv_link" is replaced with the default link string resource, so the link
		// always has a target.
		if (link == null) {
			Logs.id("Appinfo Activity : link  is null, adding default one ");
			link = getString(R.string.malware_default_link);
		}
		Logs.id("Appinfo Activity : link  " + link);
		if (mPackage == null) {
			// No package name means nothing can be shown; this returns before any layout is set
			// and without finish().
			return;
		}

		ApplicationInfo appinfo = null;
		try {
			// An exception from the package lookup ends the activity; a null return is tolerated
			// and handled by the label and icon fallbacks.
			appinfo = PackageUtil.getPackagePath(this, mPackage);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}

		String displayName;
		// The package name stands in as the display name when no title extra was passed.
		if (title == null) {

			displayName = mPackage;
		} else {

			displayName = title;
		}

		// Example: package "com.a.b" with no title and mode -1 gives the uninstall dialog title, a
		// space and "\"com.a.b\""; mode 1 gives just "\"com.a.b\"".
		if (mode == MALICIOUS_APP) {
			title = getString(R.string.s_un_install_dialog_title) + " "
					+ "\"" + displayName + "\"";
		} else {
			title = "\"" + displayName + "\"";
		}

		Logs.ic("Application info Activity Package is : " + mPackage
				+ " mode : " + mode + " title : " + title + " message : "
				+ message + " link : " + link);

		// Set only after every early exit, so the views exist for all code below.
		setContentView(R.layout.rentevan_privacy_info);

		TextView tTitle = (TextView) findViewById(R.id.dialogtitle);
		TextView tMessage = (TextView) findViewById(R.id.dialogmessage);
		TextView tLink = (TextView) findViewById(R.id.adv_link);
		ImageView imageView = (ImageView) findViewById(R.id.imageview);
		btnRemove = (Button) findViewById(R.id.removeButton);
		btnIgnore = (Button) findViewById(R.id.ignoreButton);
		app_rank_alphabest = (PrivacyRankingProgressBar) findViewById(R.id.rentevan_privacyinfo_app_rank_alphabet);
		app_rank_bars = (PrivacyRankingProgressBar) findViewById(R.id.rentevan_privacyinfo_app_rank_bar);
		btnOk = (Button) findViewById(R.id.okButton);

		// Each button background is multiplied by the same buttons colour for a uniform tint.
		btnIgnore.getBackground()
				.setColorFilter(getResources().getColor(R.color.buttons),
						PorterDuff.Mode.MULTIPLY);
		btnOk.getBackground()
				.setColorFilter(getResources().getColor(R.color.buttons),
						PorterDuff.Mode.MULTIPLY);
		btnRemove.getBackground()
				.setColorFilter(getResources().getColor(R.color.buttons),
						PorterDuff.Mode.MULTIPLY);

		btnIgnore.setText(getText(R.string.s_button_ignore));
		btnOk.setText(getText(R.string.s_button_ok));
		btnRemove.setText(getText(R.string.s_button_remove));

		app_rank_alphabest.setRanking(rank);
		app_rank_bars.setRankingbars(rank);

		if (mode == SAFE_APP) {
			btnOk.setVisibility(View.VISIBLE);
			tLink.setVisibility(View.GONE);
			btnRemove.setVisibility(View.GONE);
			btnIgnore.setVisibility(View.GONE);
		} else if (mode == MALICIOUS_APP) {
			btnRemove.setVisibility(View.VISIBLE);
			btnIgnore.setVisibility(View.VISIBLE);
			btnOk.setVisibility(View.GONE);
		} else if (mode == APP_NEVER_SCAN) {
			btnRemove.setVisibility(View.GONE);
			btnIgnore.setVisibility(View.GONE);
			btnOk.setVisibility(View.VISIBLE);
			tLink.setVisibility(View.GONE);
		} else if (mode == D_GRADE_APP) {
			btnRemove.setVisibility(View.VISIBLE);
			btnIgnore.setVisibility(View.VISIBLE);
			btnOk.setVisibility(View.GONE);
			tLink.setVisibility(View.GONE);
		}

		tTitle.setText(title);
		tMessage.setText(message);
		if (appinfo != null)
			appLabel = appinfo.loadLabel(getPackageManager()).toString();
		else {
			appLabel = mPackage;
		}
		// Text is filled in even when the link view was hidden above.
		tLink.setText(Html.fromHtml("<a href=\"" + link + "\">"
				+ getString(R.string.s_tap_for_details) + "</a>"));
		tLink.setMovementMethod(LinkMovementMethod.getInstance());

		// The app's own icon is used when there is no ApplicationInfo or it returns no icon.
		if (appinfo == null) {

			imageView.setBackgroundResource(R.drawable.rentevan_icon);

		} else {
			icon = appinfo.loadIcon(getPackageManager());
			if (icon == null) {
				imageView.setBackgroundResource(R.drawable.rentevan_icon);
			} else {
				imageView.setBackgroundDrawable(icon);
			}
		}

		btnRemove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_DELETE on a "package:" URI opens the system uninstall prompt; finish()
				// follows at once, whatever the user chooses there.
				Uri packageURI = Uri.parse("package:" + mPackage);
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
						packageURI);
				startActivity(uninstallIntent);
				finish();
			}
		});

		btnIgnore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consumes the menu key; all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The base method is never called, so touching outside the dialog-style window does not
		// close it.
		return false;
	}

}
