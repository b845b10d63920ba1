/*
 * Builds a card for one package from intent extras and lets the user uninstall it or close the
 * card. onCreate reads the extras, resolves the ApplicationInfo via PackageUtil and fills in the
 * title, message, icon and details link. It then shows buttons according to the mode extra. The
 * Remove listener uses mPackage, which onCreate sets, to build the uninstall request, while Ignore
 * and OK only finish.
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

public class ApplicationInfoActivity1 extends Activity {
	
	/**
	 * Mode codes from the "mode" extra; an unmatched value leaves every button and the link as the
	 * layout defines them.
	 */
	private static final int MALICIOUS_APP = -1;
	private static final int SAFE_APP = 1;
	private static final int D_GRADE_APP = -2;
	private static final int APP_NEVER_SCAN = 2;
	private String title;
	private String mPackage;
	private Button btnRemove, btnIgnore, btnOk;
	private Drawable icon;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, or the window feature request fails.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE );
		Bundle extra = getIntent().getExtras();
		if (null == extra) {
			finish();
			return;
		}
		mPackage = extra.getString("package");
		// A missing mode reads as 0 and so selects no branch below.
		int mode = extra.getInt("mode");
		String title = extra.getString("title");
		String message = extra.getString("message");
		String link = extra.getString("adv_link");
		// The default advisory link resource replaces a missing adv_link.
		if(null==link){
			Logs.id("Appinfo Activity : link  is null, adding default one ");
			link = getString(R.string.malware_default_link);
		}
		Logs.id("Appinfo Activity : link  "+link);
		// No package extra means no layout and no listeners.
		if (null != mPackage) {
			ApplicationInfo appinfo;
			try {
				appinfo = PackageUtil.getPackagePath(this, mPackage);
			} catch (Exception e) {
				e.printStackTrace();
				// On a lookup exception onCreate stops here without a layout; a null
				// ApplicationInfo instead falls back to package name and default icon.
				return;
			}
			if (null == title)
				title = mPackage;
			// MALICIOUS_APP mode alone prefixes the uninstall title.
			if (mode == MALICIOUS_APP){
				// Example: for package com.example.app with no title extra, malicious mode shows
				// the uninstall title plus "com.example.app" in quotes.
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
			
			// Each background is multiplied by the buttons color, keeping its shape and states.
			btnIgnore.getBackground().setColorFilter(getResources().getColor(R.color.buttons), PorterDuff.Mode.MULTIPLY);
			btnOk.getBackground().setColorFilter(getResources().getColor(R.color.buttons), PorterDuff.Mode.MULTIPLY);
			btnRemove.getBackground().setColorFilter(getResources().getColor(R.color.buttons), PorterDuff.Mode.MULTIPLY);
			
			btnIgnore.setText(getText(R.string.s_button_ignore));
			btnOk.setText(getText(R.string.s_button_ok));
			btnRemove.setText(getText(R.string.s_button_remove));
			
			// OK alone for safe or never-scanned apps, with no link; Remove plus Ignore for
			// malicious apps, with the link, and for D-grade apps, without it.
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
			// Stores the app label in the field, separate from the quoted local title that is
			// displayed.
			if(null!=appinfo)
			this.title = appinfo.loadLabel(getPackageManager()).toString();
			else
				this.title = mPackage;
			// Encoding keeps quotes in the link from ending the href attribute early.
			tLink.setText(Html.fromHtml("<a href=\""+TextUtils.htmlEncode(link)+"\">"+ getString(R.string.s_tap_for_details) +"</a>"));
			tLink.setMovementMethod(LinkMovementMethod.getInstance());
			// The default icon is used when the package has no ApplicationInfo or no icon.
			if (null == appinfo)
				imageView.setBackgroundResource(R.drawable.rentevan_icon);
			else {
				icon = appinfo.loadIcon(getPackageManager());
				if (null == icon)
					imageView.setBackgroundResource(R.drawable.rentevan_icon);
				else
					imageView.setBackgroundDrawable(icon);
			}
			
			/** remove button listener*/
			btnRemove.setOnClickListener(new View.OnClickListener() {	
				@Override 
				public void onClick(View v) {
					Uri packageURI = Uri.parse("package:"+mPackage);
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
					startActivity(uninstallIntent);
					// Finishing right after startActivity leaves only the system uninstall screen
					// visible.
					finish();
				}
			});
			/** button ignore lisener */
			btnIgnore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			/** button ok lisener */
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
		// Returning true consumes the menu key so nothing happens; other keys go to Activity's
		// handler.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity are left unconsumed.
		return false;
	}
}
