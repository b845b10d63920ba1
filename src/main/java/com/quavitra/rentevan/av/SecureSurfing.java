/*
 * Shows the secure_surfing1 screen with no title bar; its settings button opens
 * SecureSurfingPreferencesTablet.
 */
package com.quavitra.rentevan.av;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;

import com.quavitra.rentevan.av.securesurfing.SecureSurfingPreferencesTablet;

public class SecureSurfing extends Activity implements OnClickListener {
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must be called before setContentView, or the window feature request fails.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.secure_surfing1);
    ImageButton button = (ImageButton) findViewById(R.id.securesurfing_settings);
    button.setOnClickListener(this);
  }

  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.securesurfing_settings:
      Intent intent = new Intent(this,SecureSurfingPreferencesTablet.class);
      this.startActivity(intent);
      break;
    }
  }

  public boolean onTouchEvent(MotionEvent me) {
    // Returning false leaves touch events that the views do not handle unconsumed.
    return false;
  }
}
