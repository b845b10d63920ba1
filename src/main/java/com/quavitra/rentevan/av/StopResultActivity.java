package com.quavitra.rentevan.av;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Tells the user that the server stopped the scan results; the layout holds its title and message.
 */
public class StopResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView; Android refuses it once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rentevan_stop_results);
		Button ok = (Button) findViewById(R.id.btnok);
		// Ok only closes this screen; nothing else is cleared here.
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
