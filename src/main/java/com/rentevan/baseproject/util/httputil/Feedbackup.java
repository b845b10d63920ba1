/*
 * Sends user feedback on a background thread: the caller sets subject, comments and email, then
 * calls start(), and run posts them through HttpPostResponse.postfeedback and logs either the
 * server's reply or an error.
 */
package com.rentevan.baseproject.util.httputil;

import android.content.Context;

import com.rentevan.baseproject.util.Logs;

public class Feedbackup extends Thread {

	private Context mContext;
	private String subject;
    private String comments;
    private String email;
	
	public Context getcontext(){
		return this.mContext;
	}
	
	
	public Feedbackup(Context context){
		super("Feedback-Thread");
		this.mContext = context;
	}
	
	
	public void setsubject(String value){
		this.subject = value;
	}
	
	public void setemail(String value){
		this.email = value;
	}
	
	
	public void setcomments(String value){
		this.comments = value;
	}
	
	@Override
	public void run() {
		
		final ResponseStatus mresponse ;
		// The fields are read on the new thread, so every setter must be called before start().
		final HttpPostResponse request = new HttpPostResponse(getcontext());
		mresponse = request.postfeedback(this.subject, this.comments , this.email);
		
		if(mresponse.getStatus()){
			Logs.i("Feedback Response is " + mresponse.getResponse());
		}else{
			Logs.i("Error in Feedback Response ");
		}
	}
}
