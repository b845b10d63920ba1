/*
 * Shows a titleless card about one package, built from the intent extras package, mode, title,
 * message and adv_link. onCreate looks up the package's ApplicationInfo through PackageUtil and
 * builds the title. It then inflates the layout and uses mode to choose which of the Remove,
 * Ignore and OK buttons, and whether the details link, are visible. Remove asks the system to
 * uninstall the package kept in mPackage and closes the card, while Ignore and OK only close it.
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
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentevan.baseproject.util.Logs;
import com.quavitra.rentevan.av.util.PackageUtil;

/**
 * class <code>ApplicationInfoActivity</code> specific to the project, this is
 * the create the UI for the ignore, ok,un-install card.
 * 
 * 
 */
public class ApplicationInfoActivity extends Activity {//show icon,app name and package name
	/**
	 * Values of the "mode" extra; each picks a button set below, and any other value keeps the
	 * layout's own visibility.
	 */
	private static final int MALICIOUS_APP = -1;
	private static final int SAFE_APP = 1;
	private static final int D_GRADE_APP = -2;
	private static final int APP_NEVER_SCAN = 2;
	private String title;
	private String mPackage;
	private Button btnRemove, btnIgnore, btnOk;
	private Drawable icon;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is added.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);//request window without title in this activity

		Bundle extra = getIntent().getExtras();
		if (null == extra) {				// finish the initialization if there are no papres
			finish();
			return;
		}
		mPackage = extra.getString("package");//intent to get package
		// getInt returns 0 when the extra is missing, which matches none of the mode constants.
		int mode = extra.getInt("mode");
		String title = extra.getString("title");
		String message = extra.getString("message");
		String link = extra.getString("adv_link");
		// After this fallback the link is never null, so the anchor built below always has a
		// target.
		if(null==link){
			Logs.id("Appinfo Activity : link  is null, adding default one ");
			link = getString(R.string.malware_default_link);
		}
		Logs.id("Appinfo Activity : link  "+link);
		// Without a package name no layout is set and onCreate ends here.
		if (null != mPackage) {
			ApplicationInfo appinfo;
			try {
				appinfo = PackageUtil.getPackagePath(this, mPackage);//method to get package info and package is passed and information is obtained for that specific package.
			} catch (Exception e) {
				e.printStackTrace();
				// A failed lookup also ends onCreate before any layout is set; a null result is
				// allowed and handled below.
				return;
			}
			if (null == title)
				title = mPackage;
			// Only MALICIOUS_APP mode gets the uninstall prefix on the title.
			if (mode == MALICIOUS_APP){
				// Example: title Foo becomes the uninstall title string followed by "Foo" in
				// malicious mode, and just "Foo" in quotes otherwise.
				title = getString(R.string.s_un_install_dialog_title) + " \"" + title + "\"";
			}else
			{
				title ="\"" + title + "\"";
			}
			Logs.ic("Application info Activity Package is : "+mPackage+ " mode : "+mode + " title : "+title+" message : "+message+" link : "+link);
			setContentView(R.layout.rentevan_application_info_activity);
			TextView tTitle = (TextView) findViewById(R.id.dialogtitle);
			TextView tMessage= (TextView)findViewById(R.id.dialogmessage);
			TextView tLink= (TextView)findViewById(R.id.adv_link);
			ImageView imageView = (ImageView) findViewById(R.id.imageview);
			btnRemove = (Button) findViewById(R.id.removeButton);
			btnIgnore= (Button)findViewById(R.id.ignoreButton);
			btnOk = (Button)findViewById(R.id.okButton);
			
			// MULTIPLY tints the existing button background with the buttons color instead of
			// replacing it.
			btnIgnore.getBackground().setColorFilter(getResources().getColor(R.color.buttons), PorterDuff.Mode.MULTIPLY);
			btnOk.getBackground().setColorFilter(getResources().getColor(R.color.buttons), PorterDuff.Mode.MULTIPLY);
			btnRemove.getBackground().setColorFilter(getResources().getColor(R.color.buttons), PorterDuff.Mode.MULTIPLY);
			
			btnIgnore.setText(getText(R.string.s_button_ignore));
			btnOk.setText(getText(R.string.s_button_ok));
			btnRemove.setText(getText(R.string.s_button_remove));
			
			// SAFE_APP and APP_NEVER_SCAN show only OK and hide the link; MALICIOUS_APP shows
			// Remove and Ignore with the link; D_GRADE_APP shows Remove and Ignore without it.
			if(mode == SAFE_APP)
			{
				btnOk.setVisibility(View.VISIBLE);
				tLink.setVisibility(View.GONE);
				btnRemove.setVisibility(View.GONE);
				btnIgnore.setVisibility(View.GONE);
			}else if(mode == MALICIOUS_APP)
			{
				btnRemove.setVisibility(View.VISIBLE);
				btnIgnore.setVisibility(View.VISIBLE);
				btnOk.setVisibility(View.GONE);
			}else if(mode == APP_NEVER_SCAN)
			{
				btnRemove.setVisibility(View.GONE);
				btnIgnore.setVisibility(View.GONE);
				btnOk.setVisibility(View.VISIBLE);
				tLink.setVisibility(View.GONE);
			}
			else if(mode == D_GRADE_APP)
			{
				btnRemove.setVisibility(View.VISIBLE);
				btnIgnore.setVisibility(View.VISIBLE);
				btnOk.setVisibility(View.GONE);
				tLink.setVisibility(View.GONE);
			}
			tTitle.setText(title);
			tMessage.setText(message);
			// The field gets the installed label, or the package name without ApplicationInfo; the
			// screen uses the local title built above.
			if(null!=appinfo)
			this.title = appinfo.loadLabel(getPackageManager()).toString();
			else
				this.title = mPackage;
			// htmlEncode escapes quotes and angle brackets so the link cannot break out of the
			// href; fromHtml turns the anchor into a span.
			tLink.setText(Html.fromHtml("<a href=\""+TextUtils.htmlEncode(link)+"\">"+ getString(R.string.s_tap_for_details) +"</a>"));
			// Needed so that tapping the span opens the link.
			tLink.setMovementMethod(LinkMovementMethod.getInstance());
			// Uses the bundled icon when there is no ApplicationInfo or it gives no icon.
			if (null == appinfo)
				imageView.setBackgroundResource(R.drawable.rentevan_icon);
			else {
				icon = appinfo.loadIcon(getPackageManager());
				if (null == icon)
					imageView.setBackgroundResource(R.drawable.rentevan_icon);
				else
					imageView.setBackgroundDrawable(icon);
			}
			
			/**Button remove click listner */
			btnRemove.setOnClickListener(new View.OnClickListener() {	
				@Override 
				public void onClick(View v) {
					Uri packageURI = Uri.parse("package:"+mPackage);//removing specific pacage after getting its info
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
					startActivity(uninstallIntent);
					// The card closes at once, and the uninstall prompt runs as its own activity.
					finish();
				}
			});
			/** button ignore click lisener */
			btnIgnore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			/** button ok click lisener */
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows the menu key; other keys, Back included, get default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that no view consumed is reported as not handled.
		return false;
	}
}
