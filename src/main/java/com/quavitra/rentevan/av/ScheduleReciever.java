/*
 * Handles the scheduled-scan alarm. It starts ScanDeviceService only when NetworkUtil allows the
 * current network type, and records through SchdeuleScan whether the scheduled scan was run.
 */
package com.quavitra.rentevan.av;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rentevan.baseproject.util.AppUtil;
import com.rentevan.baseproject.util.Logs;
import com.rentevan.baseproject.util.NetworkUtil;
import com.quavitra.rentevan.av.schdulescan.SchdeuleScan;

/**
 * Broadcast receiver for scheduled scan
 */
public class ScheduleReciever extends BroadcastReceiver {
  public static final String ACTION = "action_schdule_scan";

  @Override
  public void onReceive(Context context, Intent intent) {
    Logs.ss(AppUtil.getDateTime(context) + " || "
            + "Schdule Reciever , ------------, start device scan");

    if (NetworkUtil.isnetworktypeAllowed(context)) {
      Logs.is("Wifi is connected, running scdule scan ");

      Intent service = new Intent(context, ScanDeviceService.class);
      context.startService(service);
      SchdeuleScan.setSchduleScanDone(context, true);
    } else {
      // When the network type is not allowed, no scan starts and the done flag is set to false,
      // using the application context.
      SchdeuleScan.setSchduleScanDone(RentevanApplication.getRentevanContext(), false);
    }
  }
}
