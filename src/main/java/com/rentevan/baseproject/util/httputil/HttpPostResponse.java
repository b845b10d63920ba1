/*
 * Sends multipart HTTP POST requests to server endpoints and wraps each outcome in a
 * ResponseStatus; the URLs and many part names come from string resources. Each method that
 * returns a ResponseStatus builds its own DefaultHttpClient, adds string parts (the apk upload
 * also adds a file part), executes the post, reads the whole response body into a string, then
 * shuts the client's connection manager down. On success the status is true, the response is the
 * body and the error is empty; an exception gives status false, an empty response and the
 * exception text. The only shared state is the Context, which is used for resources, package
 * version data and the device value passed to AppUtil. The calls block until the server replies,
 * and the feedback and subscription threads make them from their run methods.
 */
package com.rentevan.baseproject.util.httputil;

import android.content.Context;
import android.content.pm.PackageManager;

import com.rentevan.baseproject.R;
import com.rentevan.baseproject.util.AppUtil;
import com.rentevan.baseproject.util.Logs;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public class HttpPostResponse {

	/**
	 * A null Context fails at the first resource lookup, which most methods do before their try
	 * block, so that exception reaches the caller instead of becoming a failed ResponseStatus.
	 */
	private Context mContext ;
	
	
	public Context getContext(){
		return this.mContext;
	}
	
	public HttpPostResponse(Context context){
		mContext = context;
	}
	
	
	/**
	 * Resolves the endpoint and all four part names from resources, then posts subject, comments,
	 * email and a device value made by AppUtil.gethash over AppUtil.getudid; renaming one of those
	 * resource strings changes the field name sent to the server.
	 */
	public ResponseStatus postfeedback(final String subj, final String comments , final String email){
		
		final String url = getString(R.string.server_feedback_url);
		final String subject_entity = getString(R.string.subject);
		final String comments_entity = getString(R.string.comment);
		final String email_entity = getString(R.string.email);
		final String android_id = getString(R.string.server_android_id);
		
		// Created before the try so that both the success path and the catch block fill in and
		// return the same object.
		final ResponseStatus responseStatus = new ResponseStatus();
		try {

			final HttpPost httppost = new HttpPost(url);
			final HttpClient httpclient = new DefaultHttpClient();
			final MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart(subject_entity, new StringBody(subj));
			multipartEntity.addPart(comments_entity, new StringBody(comments));
			multipartEntity.addPart(email_entity, new StringBody(email));
			multipartEntity.addPart(android_id, new StringBody(AppUtil.gethash(AppUtil.getudid(getContext()))));
			httppost.setEntity(multipartEntity);

            final HttpResponse response = httpclient.execute(httppost);
			// This is logged only after execute returns, so a post that throws never logs the
			// comments.
			Logs.is("Feedback is \n"+ comments);
            final HttpEntity resEntity = response.getEntity();
			// The body is read with EntityUtils and then consumeContent drains the entity before
			// shutdown; with no entity no setter runs, so the caller gets ResponseStatus as
			// freshly constructed.
			if (resEntity != null) {
                final String resp = EntityUtils.toString(resEntity);
				responseStatus.setStatus(true);
				responseStatus.setResponse(resp);
				responseStatus.setError("");
				resEntity.consumeContent();
			} else {
				Logs.is("Response is \tnull");
			}
			// Each call creates its own client, so shutting its connection manager down frees that
			// call's connections and nothing is reused across calls.
			httpclient.getConnectionManager().shutdown();

		} catch (final Exception e) {
			// Catches every Exception from building the parts through reading the body, so network
			// and encoding failures both come back as status false with e.toString() as the error
			// instead of being thrown.
			responseStatus.setStatus(false);
			responseStatus.setResponse("");
			responseStatus.setError(e.toString());
			e.printStackTrace();
			Logs.is("Exception occour in feedback post , see error log for details");
		}
		return responseStatus;
	}
	
	
	
	

	/**
	 * Posts name, email and time zone as three parts with resource-defined names and, unlike the
	 * other posts, sends no version or device parts; PostSubScribtion passes the text from its
	 * getTimeZone, such as GMT+5:30.
	 */
	public ResponseStatus postSubscribtion(final String name, final String email , final String timezone){
		
		final String url = getString(R.string.server_subscribtion_url);
		final String name_entity = getString(R.string.name_ent);
		final String email_entity = getString(R.string.email);
		final String timezone_entity = getString(R.string.time_zone);
		
		final ResponseStatus responseStatus = new ResponseStatus();
		try {

			final HttpPost httppost = new HttpPost(url);
			final HttpClient httpclient = new DefaultHttpClient();
			final MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart(name_entity, new StringBody(name));
			multipartEntity.addPart(email_entity, new StringBody(email));
			multipartEntity.addPart(timezone_entity, new StringBody(timezone));
			
			httppost.setEntity(multipartEntity);

            final HttpResponse response = httpclient.execute(httppost);
            final HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
                final String resp = EntityUtils.toString(resEntity);
				// The whole reply body is logged before it is stored in the status.
				Logs.is("Subscribtion Response is\n" +resp);
				responseStatus.setStatus(true);
				responseStatus.setResponse(resp);
				responseStatus.setError("");
				resEntity.consumeContent();
			} else {
				Logs.is("Response is \tnull");
			}
			httpclient.getConnectionManager().shutdown();

		} catch (final Exception e) {
			responseStatus.setStatus(false);
			responseStatus.setResponse("");
			responseStatus.setError(e.toString());
			e.printStackTrace();
			Logs.is("Exception occour in feedback post , see error log for details");
		}
		return responseStatus;
	}
	
	
	
	
	
	
	/**
	 * Posts the apk to server together with its md5.
	 * 
	 * @param file
	 *            : apk file to be posted
	 * @return : server response status
	 */
	public ResponseStatus postToServer(final File file, final String md5) {  // submit package

		// Unlike the other posts, this one forces HTTP/1.1 on the client before the upload; the
		// parts carry request type, version code and name, the device value, the md5 under a
		// resource-named field, and the apk itself.
		final ResponseStatus responseStatus = new ResponseStatus();
		final String url = getString(R.string.server_appsub_new_url);
		final String android_id = getString(R.string.server_android_id);
		final String entity = getString(R.string.server_searchMD5_msg);
		try {
			final HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

			final HttpPost httppost = new HttpPost(url);

			final MultipartEntity mpEntity = new MultipartEntity();
			// The file part is labelled with the Android package archive MIME type and is sent
			// under the field name uploadedfile.
			final ContentBody cbFile = new FileBody(file,"application/vnd.android.package-archive");
			mpEntity.addPart("reqType", new StringBody("client"));
			mpEntity.addPart("versionCode", new StringBody(getversioncode()));
			mpEntity.addPart("versionName", new StringBody(getVersionName(getContext(), getContext().getPackageName())));
			mpEntity.addPart(android_id, new StringBody(AppUtil.gethash(AppUtil.getudid(getContext()))));
			mpEntity.addPart(entity, new StringBody(md5));
			mpEntity.addPart("uploadedfile", cbFile);

			
			httppost.setEntity(mpEntity);
            final HttpResponse response = httpclient.execute(httppost);
            final HttpEntity resEntity = response.getEntity();

			if (resEntity != null) {
                final String resp = EntityUtils.toString(resEntity);
				responseStatus.setStatus(true);
				responseStatus.setResponse(resp);
				responseStatus.setError("");
				resEntity.consumeContent();
			} else {
				Logs.is("Response \tnull");
			}
			httpclient.getConnectionManager().shutdown();

		} catch (final Exception e) {
			responseStatus.setStatus(false);
			responseStatus.setResponse("");
			responseStatus.setError(e.toString());
			e.printStackTrace();
			Logs.is("Exception occour in app submission try, see error log for details");
		}
		return responseStatus;
	}
	
	
	/**
	 * Java picks this overload when the second argument is a String; it adds a pkgname part beside
	 * the version, device and md5 parts and posts them to the md5 URL resource.
	 */
	public ResponseStatus postToServer(final String mD5 , final String pkg) {
		final String url = getString(R.string.server_md5_new_url);
		final String entity = getString(R.string.server_searchMD5_msg);
		final String android_id = getString(R.string.server_android_id);
		final ResponseStatus responseStatus = new ResponseStatus();
		try {

			final HttpPost httppost = new HttpPost(url);
			final HttpClient httpclient = new DefaultHttpClient();
			final MultipartEntity multipartEntity = new MultipartEntity();
			// Both version strings are fetched before any part is built; a failed package lookup
			// gives "-1" and null here instead of an exception.
			final String version_code = getversioncode();
			final String version_name = getVersionName(getContext(), getContext().getPackageName());
			multipartEntity.addPart("reqType", new StringBody("client"));
			multipartEntity.addPart("versionCode", new StringBody(version_code));
			multipartEntity.addPart("versionName", new StringBody(version_name));
			multipartEntity.addPart("pkgname", new StringBody(pkg));
			multipartEntity.addPart(android_id, new StringBody(AppUtil.gethash(AppUtil.getudid(getContext()))));
			multipartEntity.addPart(entity, new StringBody(mD5));
			httppost.setEntity(multipartEntity);

            final HttpResponse response = httpclient.execute(httppost);
            final HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
                final String resp = EntityUtils.toString(resEntity);
				responseStatus.setStatus(true);
				responseStatus.setResponse(resp);
				responseStatus.setError("");
				resEntity.consumeContent();
			} else {
				Logs.is("Response is \tnull");
			}
			httpclient.getConnectionManager().shutdown();

		} catch (final Exception e) {
			responseStatus.setStatus(false);
			responseStatus.setResponse("");
			responseStatus.setError(e.toString());
			e.printStackTrace();
			Logs.is("Exception occour in md5 try, see error log for details");
		}
		return responseStatus;
	}
	
	
	
	/**
	 * Java picks this overload for a boolean second argument; it posts the md5 to the batch
	 * processing URL resource with an empty author part plus the same version and device parts as
	 * the single lookup, and it logs the raw reply.
	 */
	public ResponseStatus postToServer(final String mD5 , final boolean is) {
		final String url = getString(R.string.server_md5batc_processing_new_url);
		final String entity = getString(R.string.server_searchMD5_msg);
		final String android_id = getString(R.string.server_android_id);

		final ResponseStatus responseStatus = new ResponseStatus();

			try {

				final HttpPost httppost = new HttpPost(url);
				final HttpClient httpclient = new DefaultHttpClient();
				final MultipartEntity multipartEntity = new MultipartEntity();
				multipartEntity.addPart("reqType", new StringBody("client"));
				multipartEntity.addPart("author", new StringBody(""));
				multipartEntity.addPart("versionCode", new StringBody(getversioncode()));
				multipartEntity.addPart("versionName", new StringBody(getVersionName(getContext(), getContext().getPackageName())));
				multipartEntity.addPart(android_id , new StringBody(AppUtil.gethash(AppUtil.getudid(getContext()))));
				multipartEntity.addPart(entity, new StringBody(mD5));
				httppost.setEntity(multipartEntity);

                final HttpResponse response = httpclient.execute(httppost);
                final HttpEntity resEntity = response.getEntity();
				if (resEntity != null) {
                    final String resp = EntityUtils.toString(resEntity);
					Logs.i(resp);
					responseStatus.setStatus(true);
					responseStatus.setResponse(resp);
					responseStatus.setError("");
					resEntity.consumeContent();
				} else {
					Logs.is("Response is \tnull");
				}
				httpclient.getConnectionManager().shutdown();

			} catch (final Exception e) {
				responseStatus.setStatus(false);
				responseStatus.setResponse("");
				responseStatus.setError(e.toString());
				e.printStackTrace();
				Logs.is("Exception occour in md5 try, see error log for details");
			}

		return responseStatus;
	}
	
	/**
	 * Java picks this overload for a long second argument, and also for an int, because int widens
	 * to long and neither String nor boolean accepts it; all values travel in one
	 * percentile_request part.
	 */
	public ResponseStatus postToServer(final String phoneid, final long value) {

		
		final String url = getString(R.string.server_percentile_new_url);

		final ResponseStatus responseStatus = new ResponseStatus();

		try {

	        final HttpPost httppost = new HttpPost(url);
	        final HttpClient httpclient = new DefaultHttpClient();
			String versionName = getVersionName(getContext(), getContext().getPackageName());
			String versionCode = getversioncode();
			String phone = phoneid;
			String score = Long.valueOf(value).toString();
			// Every piece but the score gets a trailing comma, so version name 1.2, code 5, phone
			// id abc and value 42 become client,1.2,5,abc,42; a null version name joins as the
			// text null, and field positions stay correct only while no value contains a comma.
			versionName = versionName + ",";
			versionCode = versionCode + ",";
			phone = phone + ",";
	        
			final MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("percentile_request", new StringBody("client,"+versionName+versionCode+phone+score));
			httppost.setEntity(multipartEntity);

            final HttpResponse response = httpclient.execute(httppost);
            final HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
                final String resp = EntityUtils.toString(resEntity);
				responseStatus.setStatus(true);
				responseStatus.setResponse(resp);
				responseStatus.setError("");
				resEntity.consumeContent();
			} else {
				Logs.is("Response is \tnull");
			}
			httpclient.getConnectionManager().shutdown();

		} catch (final Exception e) {
			responseStatus.setStatus(false);
			responseStatus.setResponse("");
			responseStatus.setError(e.toString());
			e.printStackTrace();
			Logs.is("Exception occour in md5 try, see error log for details");
		}
		return responseStatus;
	}
	
	
	
	
	/**
	 * Reports one domain and its IP to the wifi security URL resource, under part names also read
	 * from resources, along with the usual request type and version parts; no device value is
	 * sent.
	 */
	public ResponseStatus postServer(final String domain , final String ip){
		final String url = getString(R.string.server_wifi_security_url);
		final String e_domain = getString(R.string.server_wifi_security_domain);
		final String e_ip = getString(R.string.server_wifi_security_ip);
		final ResponseStatus responseStatus = new ResponseStatus();

		try {

			final HttpPost httppost = new HttpPost(url);
			final HttpClient httpclient = new DefaultHttpClient();
			
			final MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("reqType", new StringBody("client"));
			multipartEntity.addPart("versionCode", new StringBody(getversioncode()));
			multipartEntity.addPart("versionName", new StringBody(getVersionName(getContext(), getContext().getPackageName())));
			multipartEntity.addPart(e_domain, new StringBody(domain));
			multipartEntity.addPart(e_ip, new StringBody(ip));
			
			httppost.setEntity(multipartEntity);

            final HttpResponse response = httpclient.execute(httppost);
            final HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
                final String resp = EntityUtils.toString(resEntity);
				responseStatus.setStatus(true);
				responseStatus.setResponse(resp);
				responseStatus.setError("");
				resEntity.consumeContent();
			} else {
				Logs.is("Response is \tnull");
			}

			httpclient.getConnectionManager().shutdown();

		} catch (final Exception e) {
			responseStatus.setStatus(false);
			responseStatus.setResponse("");
			responseStatus.setError(e.toString());
			e.printStackTrace();
			Logs.is("Exception occour in md5 try, see error log for details");
		}

		return responseStatus;
		
	}
	
	/**
	 * Asks the wifi security send URL for its domain list by posting send_domains set to 1; the
	 * body is returned unparsed, and the caller handles its format.
	 */
	public ResponseStatus getURLSFromServer(){
		
		String url = getString(R.string.server_wifi_security_send_url);
		final ResponseStatus responseStatus = new ResponseStatus();
		
		
		try {

			final HttpPost httppost = new HttpPost(url);
			final HttpClient httpclient = new DefaultHttpClient();
			
			final MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("reqType", new StringBody("client"));
			multipartEntity.addPart("versionCode", new StringBody(getversioncode()));
			multipartEntity.addPart("versionName", new StringBody(getVersionName(getContext(), getContext().getPackageName())));
			multipartEntity.addPart("send_domains", new StringBody("1"));

			httppost.setEntity(multipartEntity);
            final HttpResponse response = httpclient.execute(httppost);
            final HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
                final String resp = EntityUtils.toString(resEntity);
				responseStatus.setStatus(true);
				responseStatus.setResponse(resp);
				responseStatus.setError("");
				resEntity.consumeContent();
			} else {
				Logs.is("Response is \tnull");
			}

			httpclient.getConnectionManager().shutdown();

		} catch (final Exception e) {
			responseStatus.setStatus(false);
			responseStatus.setResponse("");
			responseStatus.setError(e.toString());
			e.printStackTrace();
			Logs.is("Exception occour in md5 try, see error log for details");
		}

		return responseStatus;
		
	}
	
	/**
	 * This single-string overload of postServer passes the caller's list unchanged as the ips part
	 * to the wifi security response URL resource.
	 */
	public ResponseStatus postServer(final String list){
		final String url = getString(R.string.server_wifi_security_response_url);
		final ResponseStatus responseStatus = new ResponseStatus();
		
		try {

			final HttpPost httppost = new HttpPost(url);
			final HttpClient httpclient = new DefaultHttpClient();
			
			final MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("reqType", new StringBody("client"));
			multipartEntity.addPart("versionCode", new StringBody(getversioncode()));
			multipartEntity.addPart("versionName", new StringBody(getVersionName(getContext(), getContext().getPackageName())));
			multipartEntity.addPart("ips", new StringBody(list));
			
			httppost.setEntity(multipartEntity);

            final HttpResponse response = httpclient.execute(httppost);
            final HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
                final String resp = EntityUtils.toString(resEntity);
				responseStatus.setStatus(true);
				responseStatus.setResponse(resp);
				responseStatus.setError("");
				resEntity.consumeContent();
			} else {
				Logs.is("Response is \tnull");
			}
			httpclient.getConnectionManager().shutdown();

		} catch (final Exception e) {
			responseStatus.setStatus(false);
			responseStatus.setResponse("");
			responseStatus.setError(e.toString());
			e.printStackTrace();
			Logs.is("Exception occour in md5 try, see error log for details");
		}

		return responseStatus;
	}
	
	
	
	
	
	
	
	
	
	
	/**
	 * Posts an error text and an md5 with the version parts and returns nothing; the server's
	 * reply is ignored and failures are only logged, so callers cannot tell whether the log
	 * arrived.
	 */
	public void postErrorlog(final String error , final String md5) {
		final String url = getString(R.string.server_errorlog_url);
		final String error_entity = getString(R.string.server_errorlog_msg);
		final String md5_entity = getString(R.string.server_md5_msg);
		try {
			final HttpPost httppost = new HttpPost(url);
			final String version_name = getVersionName(getContext(), getContext().getPackageName());

			final String verson_code = getversioncode();
			final HttpClient httpclient = new DefaultHttpClient();

			final MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("reqType", new StringBody("client"));
			multipartEntity.addPart("versionCode", new StringBody(verson_code));
			multipartEntity.addPart("versionName", new StringBody(version_name));
			multipartEntity.addPart(error_entity, new StringBody(error));
			multipartEntity.addPart(md5_entity,new StringBody(md5));
			httppost.setEntity(multipartEntity);
			// The returned response is discarded, and shutting the connection manager down next
			// releases the connection.
			httpclient.execute(httppost);
			Logs.is("Error Logs posted to server");
			httpclient.getConnectionManager().shutdown();
		} catch (final Exception e) {
			e.printStackTrace();
			Logs.is("Exception occour in posting error log, see error log for details");
		}

	}
	
	
	
	/**
	 * Turns the installed version code into text, so 17 becomes "17"; when getpackagecode cannot
	 * find the package it yields -1, and the parts then carry "-1".
	 */
	public String getversioncode(){
		return Integer.valueOf(getpackagecode(getContext(), getContext().getPackageName())).toString();
	}
	
	
	/**
	 * Resolves a string resource through the stored Context; URLs and most part names pass through
	 * here, so they follow the app's resource configuration.
	 */
	private String getString(final int id) {
		return getContext().getString(id);
	}

	/**
	 * Reads versionCode from PackageInfo for the named package; a NameNotFoundException is printed
	 * and -1 is returned, so callers always get a number.
	 */
	public static int getpackagecode(Context mContext, String mPackage) {
		int code = -1;
		try {
			code = mContext.getPackageManager().getPackageInfo(mPackage, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * Does the same lookup for versionName, but returns null on NameNotFoundException, and that
	 * null reaches every post that sends versionName.
	 */
	public static String getVersionName(Context mContext, String mPackage) {
		String name = null;
		try {
			name = mContext.getPackageManager().getPackageInfo(mPackage, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}

	
}
