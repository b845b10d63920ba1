/*
 * Reports whether the device's active connection is Wi-Fi by asking ConnectivityManager for the
 * active NetworkInfo and comparing its type. Both methods return false for any other type or when
 * the lookup throws; they differ only in how the exception is reported.
 */
package com.rentevan.baseproject.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	public static boolean isnetworktypeAllowed(Context mContext) {
		ConnectivityManager mConnectivity;
		boolean status;
		try {
			mConnectivity = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network this returns null, so getType throws and the catch yields
			// false.
			NetworkInfo networkinfo = mConnectivity.getActiveNetworkInfo();
			int networktype = networkinfo.getType();
			if (networktype == ConnectivityManager.TYPE_WIFI) {
				Logs.is("Network type is Wifi");
				status = true;
			} else {
				status = false;
			}
		} catch (Exception e) {
			status = false;
			e.printStackTrace();

		}
		return status;
	}
	
	public static boolean isnetworkWifi(Context mContext) {
		boolean status = false;
		ConnectivityManager mConnectivity;
		try {
			 mConnectivity = (ConnectivityManager) mContext 
					 .getSystemService(Context.CONNECTIVITY_SERVICE);
			 NetworkInfo networkinfo = mConnectivity.getActiveNetworkInfo();
			 int networktype=networkinfo.getType();
			 if(networktype == ConnectivityManager.TYPE_WIFI)
			 { Logs.is("Network type is Wifi");
				 status=true;}
		} catch (Exception e) {
			// Goes through Logs.e, which writes nothing while Logs.DEBUG is false.
			Logs.e(e);
		}

		return status;
	}
 
}
