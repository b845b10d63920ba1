/*
 * Watches the browser bookmarks provider and, on each change, checks the newest history URL. It
 * queries history rows visited since the last URL handled and takes the newest one. It starts a
 * URLChecker thread for that URL unless surfing protection is off, or the URL is the redirect
 * page, already cached, on the system whitelist, or on the user whitelist while that list is
 * enabled. onCreate registers the observer and onDestroy unregisters it, and both update the
 * application's running flag.
 */
package com.quavitra.rentevan.av;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Browser;
import android.text.TextUtils;

import com.rentevan.baseproject.util.Logs;
import com.quavitra.rentevan.av.securesurfing.SecureSurfingPreference;
import com.quavitra.rentevan.av.securesurfing.SecureSurfingPreferences;
import com.quavitra.rentevan.av.securesurfing.URLChecker;
import com.quavitra.rentevan.av.securesurfing.URLTypes;
import com.quavitra.rentevan.av.securesurfing.WhiteList;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class SecureSurfingService extends Service{
	
	private static Handler handler = null;
	
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public static Handler getHandler()
	{
		// Lazily creates a Handler tied to the calling thread's Looper; onCreate replaces it with
		// one created on the service's main thread.
		if(handler == null)
		{
			handler = new Handler();
		}
		return handler;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		RentevanApplication.getInstance().setSecureSurfingRunning(true);
		handler = new Handler();
		getContentResolver().registerContentObserver(Browser.BOOKMARKS_URI, true, mBrowserHistory);
		WhiteList.loadFromSharedPref(this);
		Logs.i("registering Browser Content");
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(mBrowserHistory);
		Logs.i("Un-registering Browser Content");
		RentevanApplication.getInstance().setSecureSurfingRunning(false);
		super.onDestroy();
	}
	
	
	/**
	 * Visit time of the last history entry handled; null until the first change is seen.
	 */
	public Date date ;
	@SuppressWarnings("deprecation")
	private ContentObserver mBrowserHistory = new ContentObserver(handler)
	{
		public void onChange(boolean selfChange) {
			traverseHistory();
		}
		
	};


	
	/**
	 * Synchronized on the service, so overlapping change callbacks run one at a time and do not
	 * race on date.
	 */
	private synchronized void traverseHistory()
	{
		Logs.i("Triverse History..");
		Date current = new Date();
		long cTime = current.getTime();
		long mTime;
		String selection;
		// With a previous date the window is strictly after it, up to now. Without one it looks
		// back 60000 ms, inclusive; for example, cTime 1,000,000 gives mTime 940,000. BOOKMARK = 0
		// keeps history rows and drops bookmarks.
		if(date != null)
		{
			mTime = date.getTime();
			selection = Browser.BookmarkColumns.BOOKMARK+" = 0 and "+Browser.BookmarkColumns.DATE+" >"+mTime+" AND "+Browser.BookmarkColumns.DATE+" <="+cTime;
		}
		else
		{
			mTime = cTime - 1000*60;
			selection = Browser.BookmarkColumns.BOOKMARK+" = 0 and "+Browser.BookmarkColumns.DATE+" >="+mTime+" AND "+Browser.BookmarkColumns.DATE+" <="+cTime;
		}
		// Sorting by DATE DESC makes the first row the newest visit.
		Cursor cursor = getContentResolver().query(Browser.BOOKMARKS_URI, null,selection, null, Browser.BookmarkColumns.DATE+" DESC");
		Logs.i("Total Results are : "+cursor.getCount());
		// only the most recent history entry is checked
		if(cursor.moveToNext())
		{
			Date visitDate = new Date(cursor.getLong(cursor.getColumnIndex(Browser.BookmarkColumns.DATE)));
			String url = cursor.getString(cursor.getColumnIndex(Browser.BookmarkColumns.URL));	
			Logs.i("url is : "+url);
			if(date != null)
			{
				// Rows not newer than date are ignored. date moves forward before the filters, so
				// a filtered URL also advances the mark.
				if(visitDate.after(date))
				{
					date = visitDate;
					if(RentevanApplication.getInstance().isSecureSurfingEnabled())
					{
						if (isRedirectPage(url)) 
						{
							Logs.i("URL is Redirect Page");
						}
						else if(URLChecker.isInCache(url))
						{
							Logs.i("URL is in cache , so ignoring it "+url);
						}
						else if(URLTypes.isInSysWhiteList(url))
						{
							// safe site, nothing to check
						}
						else if(SecureSurfingPreferences.isWhiteListEnabled(this) && URLTypes.isInUserWhiteList(url))
						{
							// site whitelisted by the user, nothing to check
						}
						else
						{
							 URLChecker checker = new URLChecker(getApplicationContext(), url);
							 checker.start();
						}
					}
				}
			}
			else
			{
				// On the first change the newest entry sets date, even when protection is
				// disabled.
				date = visitDate;
				if(RentevanApplication.getInstance().isSecureSurfingEnabled())
				{
					if (isRedirectPage(url)) 
					{
						Logs.i("URL is Redirect Page");
					}
					else if(URLChecker.isInCache(url))
					{
						Logs.i("URL is in cache , so ignoring it "+url);
					}
					
					else if(URLTypes.isInSysWhiteList(url))
					{
						// safe site, nothing to check
					}
					else if(SecureSurfingPreferences.isWhiteListEnabled(this) && URLTypes.isInUserWhiteList(url))
					{
						// site whitelisted by the user, nothing to check
					}
					else
					{
						URLChecker checker = new URLChecker(getApplicationContext(), url);
						checker.start();
					}
				}
			}	
		}
		cursor.close();
		

	}
	
	/**
	 * Returns false when either argument is empty or both share the same value from
	 * URLTypes.getSubDomain; otherwise returns true.
	 */
	public static boolean isValid(String domain, String url) {
		
		Logs.i(" Inside Domain Checker ");
		if(!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(url))
		{
			if(URLTypes.getSubDomain(domain).equalsIgnoreCase(URLTypes.getSubDomain(url))){
				
				Logs.i(" Domain is last visited so ignoring "+url);
				return false;	
			}
			return true;
		}else{ 
			Logs.i(" Domain is null ");
		}
		return false;
	}
	
	
	
	public static String getDomain(String adress){
		
		
		try {
			URL url = new URL(adress);			
			Logs.i("Domain is "+ url.getHost());
			return url.getHost();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return adress;
	}
	
	private boolean isRedirectPage(String url)
	{
		String redirectUrl = SecureSurfingPreference.getRedirectUrl(this);
		// When no redirect path is stored the answer is false. Otherwise the URL must equal the
		// file URI form of that stored path exactly.
		if(!TextUtils.isEmpty(redirectUrl))
		{
			File file = new File(redirectUrl);
			Uri uri = Uri.fromFile(file);
			if(url.equals(uri.toString()))
			{
				return true;
			}
		}
		return false;
	}
}
