/*
 * Keeps one ongoing status-bar notification whose text sums up scan results read from
 * ApplicationStatusDB. onCreate builds the Notification and its RemoteViews and posts them.
 * onStartCommand and the static update methods then change those same objects and post them again
 * under RENTEVAN_NOTIFICATION_BAR_ID, which replaces the one already shown. The static fields let
 * other components refresh the notification without a reference to the service; they are set in
 * onCreate and cleared in onDestroy, and the static updaters return early while they are null.
 * When the malicious count is above zero the text turns red and a tap opens MalAppsPrivacyMeter;
 * otherwise a tap opens RentevanUI.
 */
package com.quavitra.rentevan.av;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;
import android.widget.RemoteViews;

import com.rentevan.baseproject.db.ApplicationStatusDB;
import com.quavitra.rentevan.av.privacydashboard.MalAppsPrivacyMeter;
import com.quavitra.rentevan.av.util.PreferenceUtil;

public class NotificationService extends Service {
  /**
   * The layout id doubles as the notification id, so every notify call and the cancel in onDestroy
   * act on the same single notification.
   */
  public static final int RENTEVAN_NOTIFICATION_BAR_ID = R.layout.rentevan_notification;
  private static Context mContext = null;
  private static NotificationManager nm = null;
  private static Notification notification = null;
  private static RemoteViews remoteView = null;
  RentevanApplication rentevan;
  /**
   * Cached result of PreferenceUtil.isNotificationOff; true selects the pixelicon small icon,
   * false selects rentevan_icon. It is read again in onCreate and before each update from
   * onStartCommand.
   */
  boolean isNotification;

  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);

    // A null intent gets START_NOT_STICKY back without touching the notification; a non-null
    // intent returns START_STICKY.
    if (intent == null) {
      return START_NOT_STICKY;
    }

    // The "text" extra becomes the ticker text. When it is missing nothing is updated, but the
    // service still returns START_STICKY.
    String text = intent.getStringExtra("text");
    Log.i("Rentevan notification service", "Recieved text is " + text);
    if (text != null) {
      // The body text is rebuilt from the database on each start rather than taken from the
      // intent.
      String note = getupdateddb(this);
      boolean isvibrate = intent.getBooleanExtra("isvibrate", false);
      isNotification = PreferenceUtil.isNotificationOff(NotificationService.this);
      updateNotification(note, text, isvibrate);
    }
    return START_STICKY;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    mContext = this;
    nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    rentevan = RentevanApplication.getInstance();
    // Marks the notification as running in the application object; onDestroy clears this flag.
    rentevan.setNotificationRunning(true);
    isNotification = PreferenceUtil.isNotificationOff(NotificationService.this);
    // Must run after nm and isNotification are assigned, because it reads both.
    createNotificationAndView();
  }

  private void createNotificationAndView() {
    Log.i("Rentevan notification service", "created");
    notification = new Notification();

    if (isNotification) {
      notification.icon = R.drawable.pixelicon;
    } else {
      notification.icon = R.drawable.rentevan_icon;
    }

    // FLAG_ONGOING_EVENT puts the notification in the ongoing section, where the user cannot
    // dismiss it.
    notification.flags = Notification.FLAG_ONGOING_EVENT;
    notification.when = System.currentTimeMillis();

    remoteView = new RemoteViews(getPackageName(), R.layout.rentevan_notification);
    remoteView.setTextViewText(R.id.title, NotificationService.this.getString(R.string.app_name));

    // API 14 and later use color notification1 for the title; older releases use notification.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      remoteView.setTextColor(R.id.title, getResources().getColor(R.color.notification1));
    } else {
      remoteView.setTextColor(R.id.title, getResources().getColor(R.color.notification));
    }

    String note = getupdateddb(this);
    int threats = getthreatscount();

    // mContext was set in onCreate, so the count here is a real count and not -1. Example: 3
    // malicious rows give red text and a tap target of the privacy meter.
    if (threats > 0) {
      notification.contentIntent = makependingIntent(mContext, 1);
      remoteView.setTextColor(R.id.text, Color.RED);
    } else {
      notification.contentIntent = makependingIntent(mContext, 0);

      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        remoteView.setTextColor(R.id.text, getResources().getColor(R.color.notification1));
      } else {
        remoteView.setTextColor(R.id.text, getResources().getColor(R.color.notification));
      }
    }

    remoteView.setTextViewText(R.id.text, note);
    remoteView.setImageViewResource(R.id.image, R.drawable.rentevan_icon);
    notification.contentView = remoteView;
    nm.notify(RENTEVAN_NOTIFICATION_BAR_ID, notification);
  }

  /**
   * @param type 1 for pendingintent for Privacy meter , 0 for rentevan ui
   */
  private static PendingIntent makependingIntent(Context context, int type) {
    Intent intent;

    // Any type other than 1 falls through to RentevanUI.
    if (type == 1) {
      intent = new Intent(context, MalAppsPrivacyMeter.class);
    } else {
      intent = new Intent(context, RentevanUI.class);
    }

    // Both targets use request code 0, but their intents name different components, so each
    // resolves to its own PendingIntent.
    return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * The threat count covers rows whose status is the malicious string. The total counts rows that
   * are safe or malicious, so apps in any other status are left out of both numbers.
   */
  private static String getupdateddb(Context context) {
    String note = "";
    ApplicationStatusDB db = ApplicationStatusDB.getAppdb(context);
    int threats = db.totalscannedapps("status='"
        + RentevanApplication.getInstance().getString(R.string.s_malicious) + "'");
    int totalscanned = db.totalscannedapps("status='"
        + RentevanApplication.getInstance().getString(R.string.s_safe) + "' OR status='"
        + RentevanApplication.getInstance().getString(R.string.s_malicious) + "'");
    Log.i("Rentevan threats", String.valueOf(threats));
    Log.i("Rentevan totalscanned", String.valueOf(totalscanned));

    // Example: 2 malicious and 40 safe rows give threats 2 and totalscanned 42. That takes the
    // risk branch, which shows the at-risk line and then the threat line with 2, ignoring the
    // total. With 0 threats the secure line and the total of 40 are shown instead.
    if (threats == 0) {
      // it means the system is healthy and no threat is found
      note += context.getString(R.string.s_system_is_secure) + " \n";
      note += context.getString(R.string.s_total_scanned_apps) + " " + totalscanned;
    } else {
      // it means there is threat in the system
      note += context.getString(R.string.s_system_is_at_risk) + "\n";
      note += context.getString(R.string.s_threat_found) + " " + threats + " ("
          + context.getString(R.string.s_tap_for_details) + ") ";
    }

    return note;
  }

  /**
   * Called from onStartCommand. Unlike the other refreshes, it sets the ticker text and timestamp.
   * In the no-threat branch it keeps whatever contentIntent was set before.
   */
  public void updateNotification(String note, String text, boolean isvibrate) {
    Log.i("Rentevan notification service", "onupdat");

    if (isNotification) {
      notification.icon = R.drawable.pixelicon;
    } else {
      notification.icon = R.drawable.rentevan_icon;
    }

    notification.flags = Notification.FLAG_ONGOING_EVENT;
    notification.tickerText = text;
    notification.when = System.currentTimeMillis();

    int threats = getthreatscount();

    if (threats > 0) {
      notification.contentIntent = makependingIntent(this, 1);
      remoteView.setTextColor(R.id.text, Color.RED);
    } else {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        remoteView.setTextColor(R.id.text, getResources().getColor(R.color.notification1));
      } else {
        remoteView.setTextColor(R.id.text, getResources().getColor(R.color.notification));
      }
    }

    remoteView.setTextViewText(R.id.text, note);

    if (isvibrate) {
      Vibrator vibrator =
          (Vibrator) NotificationService.this.getSystemService(Context.VIBRATOR_SERVICE);
      // Vibrates for 1000 ms.
      vibrator.vibrate(1000);
    }

    notification.contentView = remoteView;
    nm.notify(RENTEVAN_NOTIFICATION_BAR_ID, notification);
  }

  @Override
  public void onDestroy() {
    // Cancels before nm is cleared below, while the manager reference is still valid.
    nm.cancel(RENTEVAN_NOTIFICATION_BAR_ID);
    rentevan.setNotificationRunning(false);
    // Held as updateOngoingnotification holds it, so a worker thread's refresh never sees the
    // fields cleared halfway.
    synchronized (NotificationService.class) {
      nm = null;
      notification = null;
      remoteView = null;
      mContext = null;
    }
    super.onDestroy();
  }

  /**
   * Returns -1 when the service has not been created. Callers only test for a value above 0, so -1
   * is handled like no threats.
   */
  public static int getthreatscount() {
    if (mContext == null) {
      return -1;
    }

    ApplicationStatusDB db = ApplicationStatusDB.getAppdb(mContext);
    int threats = db.totalscannedapps("status='"
        + RentevanApplication.getInstance().getString(R.string.s_malicious) + "'");
    return threats;
  }

  /**
   * Recomputes the count and the text and posts them again. For example,
   * ScanDeviceService.onDestroy calls it so the result of a finished scan is shown.
   */
  public static synchronized void updateOngoingnotification() {
    if (mContext == null) {
      return;
    }

    if ((remoteView == null) || (notification == null)) {
      return;
    }

    int threats = getthreatscount();
    String note = getupdateddb(mContext);

    if (threats > 0) {
      notification.contentIntent = makependingIntent(mContext, 1);
      remoteView.setTextColor(R.id.text, Color.RED);
    } else {
      notification.contentIntent = makependingIntent(mContext, 0);

      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        remoteView.setTextColor(R.id.text, mContext.getResources().getColor(R.color.notification1));
      } else {
        remoteView.setTextColor(R.id.text, mContext.getResources().getColor(R.color.notification));
      }
    }

    remoteView.setTextViewText(R.id.text, note);
    notification.contentView = remoteView;
    nm.notify(RENTEVAN_NOTIFICATION_BAR_ID, notification);
  }

  /**
   * Shows the scanning message in the normal color and sends taps to RentevanUI whatever the
   * current threat count.
   */
  public static void updateToScanning() {
    if (mContext == null) {
      return;
    }

    if ((remoteView == null) || (notification == null)) {
      return;
    }

    String note = mContext.getString(R.string.s_scanning_msg);
    notification.contentIntent = makependingIntent(mContext, 0);

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      remoteView.setTextColor(R.id.text, mContext.getResources().getColor(R.color.notification1));
    } else {
      remoteView.setTextColor(R.id.text, mContext.getResources().getColor(R.color.notification));
    }

    remoteView.setTextViewText(R.id.text, note);
    notification.contentView = remoteView;
    nm.notify(RENTEVAN_NOTIFICATION_BAR_ID, notification);
  }

  /**
   * Changes only the small icon and posts again; the text, color and tap target stay as last set.
   */
  public static void updateNotification(boolean isNotification) {
    if ((remoteView == null) || (notification == null)) {
      return;
    }

    if (isNotification) {
      notification.icon = R.drawable.pixelicon;
    } else {
      notification.icon = R.drawable.rentevan_icon;
    }

    notification.contentView = remoteView;
    nm.notify(RENTEVAN_NOTIFICATION_BAR_ID, notification);
  }
}
