/*
 * Sends a subscription of name, email and time zone on a background thread and keeps unsent
 * details in the pref_util shared preferences so a later run can retry. run takes email and name
 * from preferences when no email was set, posts through HttpPostResponse.postSubscribtion, then
 * either clears the stored details and sets the subscribed flag on success, or stores them and
 * clears the flag on failure. The static helpers read and write those keys, and getTimeZone
 * formats the device's current UTC offset.
 */
package com.rentevan.baseproject.util.httputil;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.rentevan.baseproject.util.Logs;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Constructing An Thread To Post Into Server
 */
public class PostSubScribtion extends Thread {

	private Context mContext;
    private String email;
    private String name;
	
    /**
     * run and the static helpers share this preference file and these keys; renaming them leaves
     * values already saved on a device unread.
     */
    public static final String PREF_NAME = "pref_util";
    public static final String SUBSCRIBEREMAIL = "subscriber_email";
    public static final String SUBSCRIBERNAME = "subscriber_name";
    public static final String SUBCRIPTIONSTATUS = "successfully_subcribed";

    public Context getcontext(){
		return this.mContext;
	}
	
	
	public PostSubScribtion(Context context){
		super("PostSubScribtion-Thread");
		this.mContext = context;
	}
	
	public void setemail(String value){
		this.email = value;
	}
	
	public void setname(String value){
		this.name = value;
	}
	
	@Override
	public void run() {
		// When no email was set before start(), email and name both come from preferences, so a
		// name set without an email is replaced by the stored one.
		final String timezone = getTimeZone();
		if(TextUtils.isEmpty(email)){
			 email = getSubscriberEmail(mContext);
			 name = getSubscriberName(mContext);
		}

		// Still empty means nothing was stored either, so nothing is sent and the preferences stay
		// as they are.
		if(TextUtils.isEmpty(email)){
			Logs.i("Subscriber email is empty");
		}else{
		
			final ResponseStatus mresponse ;
			final HttpPostResponse request = new HttpPostResponse(getcontext());
			mresponse = request.postSubscribtion(this.name, this.email , timezone);
			
			if(mresponse.getStatus()){
				Logs.i("Subsription Response is " + mresponse.getResponse());
				remove(mContext, SUBSCRIBEREMAIL);
				remove(mContext, SUBSCRIBERNAME);
				setSuccesfullySubscribe(mContext, true);
			}else{
				// A failure stores the details so that a later run started without setemail sends
				// them again.
				Logs.i("Error in Subsribtion Response ");
				setSubscriberEmail(mContext, email);
				setSubscriberName(mContext, name);
				setSuccesfullySubscribe(mContext, false);
			}
		}
	}
	
	
	/**
	 * Uses the offset in effect now, so daylight saving is included; for -9000000 ms the hours are
	 * 9000000/3600000 = 2 and the minutes 150 % 60 = 30, giving GMT-2:30. Hours are not
	 * zero-padded but minutes are, so a zero offset gives GMT+0:00.
	 */
	public static String getTimeZone(){

		 final TimeZone tz = TimeZone.getDefault();
		 final long date = Calendar.getInstance().getTimeInMillis();
	        int p = tz.getOffset(date);
	        final StringBuilder name = new StringBuilder();
	        name.append("GMT"); 
			int p1 = Math.abs(p);

			if (p < 0) {
				// -02:00
				name.append('-');
			} else {
				// +02:00
				name.append('+');
			}

			name.append(p1 / (60 * 60 * 1000));
			name.append(':');

			int p2 = p1 / (60 * 1000);
			p2 %= 60;
			if (p2 < 10) {
				name.append('0');
			}
			name.append(p2);


	        return name.toString();
	    }
	
	  //Share preferences
    public static String getSubscriberEmail(final Context context){
        final SharedPreferences pref = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        return pref.getString(SUBSCRIBEREMAIL, null);
    }

    public static void setSubscriberEmail(final Context context, final String value){
        final SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        final  SharedPreferences.Editor edit = pref.edit();
        edit.putString(SUBSCRIBEREMAIL, value);
        edit.commit();
    }

      //Share preferences
    public static String getSubscriberName(final Context context){
        final SharedPreferences pref = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        return pref.getString(SUBSCRIBERNAME, null);
    }


    public static void setSubscriberName(final Context context, final String value){
        final SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        final  SharedPreferences.Editor edit = pref.edit();
        edit.putString(SUBSCRIBERNAME, value);
        edit.commit();
    }

     // Shared Preferences.
    public static void remove(Context context, String key) {
        final SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
            Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = pref.edit();
        edit.remove(key);
        edit.commit();
    }

    public static boolean isSuccessfullySubcribed(Context context){
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        // Returns true when the flag was never written, so a device that never tried to subscribe
        // reads as subscribed.
        return pref.getBoolean(SUBCRIPTIONSTATUS, true);
    }

    public static void setSuccesfullySubscribe(Context context, boolean value){
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(SUBCRIPTIONSTATUS, value);
        edit.commit();
    }


    
}
