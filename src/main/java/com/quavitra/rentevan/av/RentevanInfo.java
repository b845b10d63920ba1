/*
 * Shows a dialog-style info screen whose title and HTML body depend on the integer "mode" extra: 1
 * is about, with a vendor link and a terms-of-use link, 2 is help with a demo video link, and 4 is
 * terms of use. The OK button closes the screen, the menu key is swallowed, and onClickTermsofuse
 * opens a new instance of this activity in mode 4.
 */
package com.quavitra.rentevan.av;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rentevan.baseproject.util.RentevanUtil;

public class RentevanInfo extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(getIntent().getExtras()==null){
			// With no extras there is no mode to show; the return stops the code below from
			// touching a layout that was never set.
			finish();
			return;
		}
		// getInt gives 0 for a missing key, which matches no branch, so the title and message keep
		// their layout text.
		int mode = getIntent().getExtras().getInt("mode");
		setContentView(R.layout.rentevan_info);

		Button ok = (Button) findViewById(R.id.btndownload);
		TextView title = (TextView) findViewById(R.id.c_t_s_title);

		TextView msg = (TextView) findViewById(R.id.c_t_s_msg);
		
		/* Apply color to Button */
		
		ok.getBackground()
		.setColorFilter(getResources().getColor(R.color.buttons),
				PorterDuff.Mode.MULTIPLY);

		if (mode == 1) {
			title.setText(getString(R.string.about_dialog_title));
			msg.setText(Html.fromHtml(RentevanUtil.generateabout(this)));
			TextView tlink = (TextView) findViewById(R.id.c_t_s_link);
			TextView termsofuse = (TextView) findViewById(R.id.termsofuse_link);
			// Both link views are only shown in the about mode; other modes leave them at their
			// layout visibility.
			termsofuse.setVisibility(View.VISIBLE);
			tlink.setVisibility(View.VISIBLE);
			String link = "http://www.vendor.example";
			link = "<a href=\"" + link + "\">" + "http://www.vendor.example"
					+ "</a>";

			tlink.setText(Html.fromHtml(link + "<br/>"));
			// LinkMovementMethod is what makes the anchor tappable; without it the HTML link
			// renders as plain text.
			tlink.setMovementMethod(LinkMovementMethod.getInstance());
			String termsOfUseLink = "<a href=\"" + "" + "\">"
					+ getString(R.string.mis_text42) + "</a>";

			termsofuse.setText(Html.fromHtml(termsOfUseLink));
			termsofuse.setClickable(true);

			
		}

		else if (mode == 2) {
			title.setText(getString(R.string.help_dialog_title));
			// The false flag is where this differs from RentevanInfo1, which passes true.
			msg.setText(Html.fromHtml(RentevanUtil.gethelp(this, false)));

			/** You Tube demo video Link **/

			TextView tlink = (TextView) findViewById(R.id.c_t_s_link);
			tlink.setVisibility(View.VISIBLE);
			String link = "http://www.youtube.com/watch?v=_-2YDZpIqNc";
			tlink.setText(Html.fromHtml("<a href=\"" + link + "\">"
					+ getString(R.string.mis_text71) + "</a>"));
			tlink.setMovementMethod(LinkMovementMethod.getInstance());

		}
		else if (mode == 4) {
			title.setText(getString(R.string.terms_of_use_dialog_title));
			msg.setText(Html.fromHtml(RentevanUtil.termsofuse(this)));
			
		}

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the menu key so no options menu opens; every other key goes to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Skips the base implementation, so an unhandled touch, such as one outside a dialog-style
		// window, does not finish the activity.
		return false;
	}
	
	public void onClickTermsofuse(View v){
		// Starts a separate instance rather than changing this one, so closing it returns to the
		// current screen.
		Intent intent=new Intent(this,RentevanInfo.class);
		intent.putExtra("mode", 4);
		startActivity(intent);
	}
}
