/*
 * Sends MD5 text to the server and parses the reply, retrying on failure. start posts through
 * postToServer, which talks to the server only while the application's service reports running. A
 * good post goes to processResponse, which stores the parsed Response list and sets isparse. A
 * failed post or a failed parse goes to retrymd5query, which calls start again on the same thread,
 * so attempts run one after another and the shared try counter caps the chain. Set the MD5 text
 * and the try count before calling start.
 */
package com.quavitra.rentevan.av.scanning;

import android.content.Context;
import android.content.Intent;

import com.rentevan.baseproject.util.Logs;
import com.rentevan.baseproject.util.httputil.HttpPostResponse;
import com.rentevan.baseproject.util.httputil.ResponseStatus;
import com.rentevan.baseproject.util.httputil.httpparser.Response;
import com.rentevan.baseproject.util.httputil.httpparser.ResponseParser;
import com.quavitra.rentevan.av.RentevanApplication;
import com.quavitra.rentevan.av.StopResultActivity;
import com.quavitra.rentevan.av.util.AppUtil;

import java.util.List;
import java.util.Map;

public class DeviceScanProtocol {

	private Map<String, String> pkgmap;
	private Map<String, String> md5map;
	private String mServerresponse;
	private List<Response> list;
	private String mD5;
	/**
	 * retrymd5query reads this attempt counter; if it starts at 0, attempts 0 through 4 are made,
	 * five posts in all, before retries stop.
	 */
	private int mTrycountmd5;
	/**
	 * Set true after a parse succeeds; nothing in this class sets it back to false.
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

	public Context getContext(){
		// The context comes from the application, not from an activity.
		return RentevanApplication.getRentevanContext();
	}

	public boolean isThreadInterrupted(){
		return Thread.currentThread().isInterrupted();
	}

	public static void delay(long time){
	
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			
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
		// postToServer returns 2 when the service is not running. No case matches 2, so the run
		// ends with no retry and no result.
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
		// Stays 2 unless the service is running both before and after the post, so if the service
		// stops during the post, the reply is dropped even if it arrived.
		int status = 2;
		if(isdevicescanrunning()){


			HttpPostResponse httpPost = new HttpPostResponse(getContext());
			Logs.is(getstamp()+"MD5 query No "+getMd5trycount());
			Logs.is(getstamp() +"MD5 are "+getMd5());
			Logs.is(getstamp() + " Sending MD5 to the server");
			ResponseStatus response = httpPost.postToServer(getMd5(), true);
			if(isdevicescanrunning()){

				if (response.getStatus()) {
					setResponse(response.getResponse());
					Logs.is(getstamp() + "Server response is \n" + response.getResponse());
					status = 1;
				}else{
					status = 0;
				}

			}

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
		// Parses the raw reply that postToServer stored; the getall list is kept only when
		// parseall reports success.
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
		Intent stopcode = new Intent(getContext(),StopResultActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an Activity.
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
		// Example: a count of 3 logs, becomes 4 and posts again; if that post also fails, 4 is not
		// below 4 and the chain ends without notice.
		if (getMd5trycount() < 4) {
			Logs.is(getstamp() + "Retry md5 Query");
			setMd5trycount(getMd5trycount() + 1);
			start();
		}

	}

	public boolean isdevicescanrunning(){

		// The service state is read from the application singleton on every check, so stopping the
		// service stops further posts.
		RentevanApplication rentevan = RentevanApplication.getInstance();
		return rentevan.isServiceRunning();
	}


}
