/*
 * Starts NotificationService with the message under "text" and isFileScan under "isvibrate"; the
 * bar id reuses the notification layout's resource id.
 */
package com.quavitra.rentevan.av.util;

import android.content.Context;
import android.content.Intent;

import com.quavitra.rentevan.av.NotificationService;
import com.quavitra.rentevan.av.R;

public class Notifications {
	public static final int RENTEVAN_NOTIFICATION_BAR_ID = R.layout.rentevan_notification;

	
	public static void startNotification(Context mContext, String message,
			boolean isFileScan) {
		Intent intent = new Intent(mContext,NotificationService.class);
		intent.putExtra("text", message);
		intent.putExtra("isvibrate", isFileScan);
		mContext.startService(intent);

	}
	
}
