/*
 * Opens the Subscribe activity from a broadcast and sets the subscribe preference to false.
 */
package com.quavitra.rentevan.av;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavitra.rentevan.av.util.PreferenceUtil;

/**
 * Broadcast receiver for Scheduling subscription
 */
public class ScheduleSubscription extends BroadcastReceiver {
  /**
   * Holds the same action string as ScheduleReciever.ACTION.
   */
  public static final String ACTION = "action_schdule_scan";

  @Override
  public void onReceive(Context context, Intent intent) {
    Intent in=new Intent(context, Subscribe.class);
    // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an Activity.
    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(in);
    PreferenceUtil.setSubscribe(context, false);
  }
}
