/*
 * Posts MD5 text to the server and parses the reply, retrying on failure, without checking whether
 * any service is running. start calls postToServer, which returns 1 on a good reply and 0
 * otherwise. On 1, processResponse parses the stored reply into the Response list and sets
 * isparse, and a parse failure returns -1, which leads to a retry. Each retry raises the try
 * counter and calls start again on the same thread, so attempts run in sequence until one succeeds
 * or the counter reaches 4. Set the MD5 text and the counter before calling start.
 */
package com.quavitra.rentevan.av.scanning;

import android.content.Context;
import android.content.Intent;

import com.rentevan.baseproject.util.AppUtil;
import com.rentevan.baseproject.util.Logs;
import com.rentevan.baseproject.util.httputil.HttpPostResponse;
import com.rentevan.baseproject.util.httputil.ResponseStatus;
import com.rentevan.baseproject.util.httputil.httpparser.Response;
import com.rentevan.baseproject.util.httputil.httpparser.ResponseParser;
import com.quavitra.rentevan.av.RentevanApplication;
import com.quavitra.rentevan.av.StopResultActivity;

import java.util.List;
import java.util.Map;

public class DeviceScanProtocolForFirstTime {

	private Map<String, String> pkgmap;
	private Map<String, String> md5map;
	private String mServerresponse;
	private List<Response> list;
	private String mD5;
	/**
	 * If this starts at 0, counts 0 to 4 allow five posts in all.
	 */
	private int mTrycountmd5;
	/**
	 * True after a successful parse; nothing in this class clears it.
	 */
	private boolean isparse;

	public void  isparse(boolean flag){
		isparse = flag;
	}

	public boolean isparse(){
		return isparse;
	}


	public void setpkgmap(Map<String, String> pkgmap){
		this.pkgmap = pkgmap;
	}

	public void setmd5map(Map<String, String> md5map){
		this.md5map = md5map;
	}

	public void setMd5trycount(int value){
		mTrycountmd5 = value;
	}

	public void setMD5(String md5){
		mD5 = md5;
	}

	public void setResponse(String resposne){
		mServerresponse = resposne;
	}

	public String getResponse(){
		return mServerresponse;
	}

	public int getMd5trycount(){
		return mTrycountmd5;
	}

	public String getMd5(){
		return mD5 ;
	}


	public String getTitle(){
		return "Device Scan";
	}

	/**
	 * The context comes from the application, not from an activity.
	 */
	public Context getContext(){
		return RentevanApplication.getRentevanContext();
	}

	public boolean isThreadInterrupted(){
		return Thread.currentThread().isInterrupted();
	}

	public static void delay(long time){
	
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			// Keeps the interrupt, so isThreadInterrupted sees it.
			Thread.currentThread().interrupt();
		}
	}

	public String getString(int id){
		return getContext().getString(id);
	}



	public void setresponselist(List<Response>list){
		this.list = list;
	}

	public List<Response> getlist(){
		return list;
	}


	public void start(){
		int statuscode = postToServer();
		// Post failures and parse failures both end in retrymd5query and share one try count; for
		// example, two failed posts and then a bad parse use three retries.
		switch(statuscode){
		case 0:
			retrymd5query();
			break;
		case 1:		
			int statuscodeforparse= processResponse();
			takeaction(statuscodeforparse);

			break;

		case -1:
			notifyResponse(true, true);
			break;
		}
	}

	private int postToServer(){
		// Starts at 1, so any post whose getStatus is true returns 1 with the reply stored; only a
		// failed post turns it to 0.
		int status = 1;

			HttpPostResponse httpPost = new HttpPostResponse(getContext());
			Logs.is(getstamp()+"MD5 query No "+getMd5trycount());
			Logs.is(getstamp() +"MD5 are "+getMd5());
			Logs.is(getstamp() + " Sending MD5 to the server");
			// The returned status is read right away, so this call completes on the calling thread
			// before the method goes on.
			ResponseStatus response = httpPost.postToServer(getMd5(), true);

				if (response.getStatus()) {
					setResponse(response.getResponse());
					Logs.is(getstamp() + "Server response is \n" + response.getResponse());
				}else{
					status = 0;
				}

		return status;

	}
	/**
	 *  1 = In case of sucessfull parsing
	 * -1 = In case parsing failed
	 *         
	 * @return  
	 */

	private int processResponse(){
		int statuscode = 1;
		// Parses the reply stored by postToServer; the getall list is kept only when parseall
		// succeeds.
		ResponseParser parser = new ResponseParser(getResponse());
		boolean parse = parser.parseall(getContext());
		if(parse){
			Logs.is("Successfully parsed all ");
			setresponselist(parser.getall());
			isparse(true);

		}else{
			statuscode = -1;
		}
		return statuscode;


	}


	/**
	 * -1 = Retry the query, anything else = Take No action
	 * 
	 * 
	 * @param parsestatus
	 */
	private void takeaction(int parsestatus){
		switch (parsestatus) {
		case -1:
			retryagain();
			break;
		}
	}

	private void onNoresponse() {
		
	}

	private void onstopresponse() {
		// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an Activity.
		Intent stopcode = new Intent(getContext(),StopResultActivity.class);
		stopcode.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(stopcode);
	}

	private void retryagain(){
		retrymd5query();
	}

	private  void notifyResponse(boolean canretry,boolean isprocessinga){
		
	}


	private void unsafeResponse(){
		

	}

	private void safeResponse(){
		
	}

	public  String getstamp(){
		return  AppUtil.getDateTime(getContext()) + "\n" + getTitle()+" ==> ";
	}

	private void retrymd5query()
	{
		// Example: at count 3 this logs, sets 4 and posts again; if that post fails too, 4 is not
		// below 4 and retries end.
		if (getMd5trycount() < 4) {
			Logs.is(getstamp() + "Retry md5 Query");
			setMd5trycount(getMd5trycount() + 1);
			start();
		}

	}


}
