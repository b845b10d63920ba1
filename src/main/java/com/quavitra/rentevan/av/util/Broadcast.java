/*
 * Sends an intent carrying only this public action constant, so receivers can register for exactly
 * the string the sender uses.
 */
package com.quavitra.rentevan.av.util;

import android.content.Context;
import android.content.Intent;

public class Broadcast {
	public static final String ACTION_UPDATE_PRIVACY_PERCENTILE = "rentevan_update_privacy_percentile";
	public synchronized static void broadcastPrivacy(Context mContext) {
		
		Intent intent = new Intent();
		intent.setAction(ACTION_UPDATE_PRIVACY_PERCENTILE);
		mContext.sendBroadcast(intent);

	}

}
