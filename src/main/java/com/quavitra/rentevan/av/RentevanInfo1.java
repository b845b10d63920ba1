/*
 * Builds a dialog-style info screen from the integer "mode" extra: 1 for about with a vendor link,
 * 2 for help with a demo video link, 4 for terms of use. Mode 2 uses a fixed English link label
 * instead of a string resource, and the about link shows the address without its scheme. OK closes
 * the screen, the menu key is consumed and unhandled touches are ignored.
 */
package com.quavitra.rentevan.av;

import android.app.Activity;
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

/**
 * Same modes as RentevanInfo, but calls gethelp with true and shows no terms-of-use link in the
 * about mode.
 */
public class RentevanInfo1 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Unlike RentevanInfo there is no early return; the else branch keeps the rest from running
		// after finish().
		if (getIntent().getExtras() == null) {
			finish();
		} else {

			// A missing "mode" key reads as 0, which matches no branch and leaves the layout's
			// default title and message.
			int mode = getIntent().getExtras().getInt("mode");
			setContentView(R.layout.rentevan_info);

			Button ok = (Button) findViewById(R.id.btndownload);
			TextView title = (TextView) findViewById(R.id.c_t_s_title);

			TextView msg = (TextView) findViewById(R.id.c_t_s_msg);

			/* Apply color to Button */

			ok.getBackground().setColorFilter(
					getResources().getColor(R.color.buttons),
					PorterDuff.Mode.MULTIPLY);

			if (mode == 1) {
				title.setText(getString(R.string.about_dialog_title));
				msg.setText(Html.fromHtml(RentevanUtil.generateabout(this)));
				TextView tlink = (TextView) findViewById(R.id.c_t_s_link);
				// Only the about and help modes reveal the link view; mode 4 leaves it at its
				// layout visibility.
				tlink.setVisibility(View.VISIBLE);
				String link = "http://www.vendor.example";
				// The href keeps the full address while the visible text drops the scheme.
				link = "<a href=\"" + link + "\">" + "www.vendor.example" + "</a>";

				tlink.setText(Html.fromHtml(link + "<br/>"));
				// Needed for the anchor to respond to taps.
				tlink.setMovementMethod(LinkMovementMethod.getInstance());

			}

			else if (mode == 2) {
				title.setText(getString(R.string.help_dialog_title));
				msg.setText(Html.fromHtml(RentevanUtil.gethelp(this, true)));

				/** You Tube demo video Link **/

				TextView tlink = (TextView) findViewById(R.id.c_t_s_link);
				tlink.setVisibility(View.VISIBLE);
				String link = "http://www.youtube.com/watch?v=_-2YDZpIqNc";
				// The label is a fixed string, so it is not translated with the other resources.
				tlink.setText(Html.fromHtml("<a href=\"" + link + "\">"
						+ "Introduction to Sentrix" + "</a>"));
				tlink.setMovementMethod(LinkMovementMethod.getInstance());
			} else if (mode == 4) {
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
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consumes the menu key so no options menu appears; other keys take the default path.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Not calling the base method keeps an outside touch from closing the dialog-style window.
		return false;
	}

}
