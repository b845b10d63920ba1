/*
 * Runs one BatchMD5Processing pass on a worker thread each time the service is started. A start
 * interrupts any earlier worker, sets the running flag, and broadcasts "stop" as the button
 * command. onDestroy interrupts the worker, broadcasts completion, resets progress to -1,
 * broadcasts "start", clears the running flag and the device-scan text, and refreshes the ongoing
 * notification.
 */
package com.quavitra.rentevan.av;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rentevan.baseproject.util.Logs;
import com.quavitra.rentevan.av.batchmd5.BatchMD5Processing;
import com.quavitra.rentevan.av.util.AppUtil;

/**
 * This service loops around all the installed applications and scans them
 */
public class ScanDeviceService extends Service {
  private RentevanApplication rentevan;
  private ScanAllApps updater;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    rentevan = RentevanApplication.getInstance();
    Logs.ic("Scan Device service created");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);
    Logs.ic("Scan Device service started");

    BatchMD5Processing scanall = new BatchMD5Processing();

    if (updater != null) {
      // interrupt only sets the thread's interrupt flag; whether the earlier batch actually ends
      // depends on BatchMD5Processing.
      updater.interrupt();
      updater = null;
    }

    updater = new ScanAllApps(scanall, "System-scan");
    rentevan.setServiceRunning(true);
    updater.start();
    // Passing false sends "stop", so the button offers to stop the scan while it runs.
    updateBtn(false);
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    updater.interrupt();
    updater = null;
    AppUtil.broadcastScandeviceComplete(this);
    RentevanApplication.getInstance().setProgress(-1);

    // Notify screen that service stopped
    updateBtn(true);
    rentevan.setServiceRunning(false);
    AppUtil.removedevicescantext(this);
    // Refreshes the notification so it shows the counts written by the finished scan.
    NotificationService.updateOngoingnotification();
    Logs.ic("Scan Device service destroyed");
  }

  // utilities

  /**
   * Update the button text in scanning
   */
  private void updateBtn(boolean isStart) {
    // Both commands are sent with code 2: true sends "start" and false sends "stop".
    if (isStart) {
      AppUtil.broadcastcommand(this, 2, "start");
    } else {
      AppUtil.broadcastcommand(this, 2, "stop");
    }
  }

  // Runs BatchMD5Processing to scan the apps
  private class ScanAllApps extends Thread {
    public ScanAllApps(BatchMD5Processing all, String name) {
      super(all, name);
    }
  }
}
