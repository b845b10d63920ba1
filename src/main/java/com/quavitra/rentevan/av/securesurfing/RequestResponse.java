package com.quavitra.rentevan.av.securesurfing;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.rentevan.baseproject.util.Logs;
import com.rentevan.baseproject.util.httputil.ResponseStatus;
import com.quavitra.rentevan.av.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * This class is responsible for all the web service communication for the
 * secure surfing: the url is sent to the server and the server's response is
 * returned in a ResponseStatus.
 */
public class RequestResponse {
    private Context mContext;

    public Context getContext() {
	return mContext;
    }

    public RequestResponse(Context context) {
	mContext = context;

    }

    // send the url to the url checker service
    public ResponseStatus postToServer(String url) {
        String serviceUrl = mContext.getString(R.string.secure_surfing_urlchecker_url);
	// On success, status is true and the body is in response. On any exception, status is false
	// and the exception text is in error. A reply with no body leaves the object untouched.
	ResponseStatus responseStatus = new ResponseStatus();
	HttpClient httpclient = new DefaultHttpClient();
	try {
	    HttpPost httppost = new HttpPost(serviceUrl);
	    MultipartEntity mpEntity = new MultipartEntity();
	    mpEntity.addPart("url", new StringBody(url));
	    mpEntity.addPart("versionName", new StringBody(getversioncode()));
	    // The device id is never sent as is, only as its MD5 hash.
	    mpEntity.addPart("androidID",
		    new StringBody(gethash(getudid())));
	    httppost.setEntity(mpEntity);
	    HttpResponse response = httpclient.execute(httppost);
	    HttpEntity resEntity = response.getEntity();
	    if (resEntity != null) {
		String resp = EntityUtils.toString(resEntity);
		Logs.i("URL is \n" + url + "\nServer Response \n"
			+ resp);
		responseStatus.setStatus(true);
		responseStatus.setResponse(resp);
		responseStatus.setError("");
		resEntity.consumeContent();
	    } else {
		Logs.i("Response is \tnull");
	    }
	} catch (Exception e) {
	    responseStatus.setStatus(false);
	    responseStatus.setResponse("");
	    responseStatus.setError(e.toString());
	    e.printStackTrace();
	    Logs.i("Exception occour in md5 try, see error log for details");
	} finally {
	    // The connection manager is shut down on every path, so each call needs a new client.
	    httpclient.getConnectionManager().shutdown();
	}
	return responseStatus;
    }

    /**
     * This function is used to get the version code of an internal or
     * external package.
     * 
     * @param mContext
     *            , context of current activity
     * @param mPackage
     *            , name of the package from which we must get the version code.
     * @return , package version code, or -1 if the package is not found
     */

    public static int getpackagecode(Context mContext, String mPackage) {
	int version = -1;
	try {
	    PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(
		    mPackage, 0);
	    version = pInfo.versionCode;
	} catch (PackageManager.NameNotFoundException e) {
	    e.printStackTrace();
	}
	return version;
    }

    // get version code
    public String getversioncode() {
	// Decimal version code as a string, or "-1" if the package lookup fails.
	return Integer.valueOf(
		getpackagecode(getContext(), getContext().getPackageName())).toString();
    }

    // build a device id from the lengths of the build properties
    public static String getudid() {
	// "35" plus 13 digits, each one the length of a build field modulo 10. For example, a BRAND of
	// length 7 adds "7" and a MODEL of length 12 adds "2". Devices whose fields have the same
	// lengths get the same id.
	String m_szDevIDShort = "35" + (Build.BOARD.length() % 10)
		+ (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
		+ (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
		+ (Build.HOST.length() % 10) + (Build.ID.length() % 10)
		+ (Build.MANUFACTURER.length() % 10)
		+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
		+ (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
		+ (Build.USER.length() % 10);
	Logs.i("UDID is " + m_szDevIDShort);
	return m_szDevIDShort;
    }

    /**
     * Returns the MD5 as 32 uppercase hex characters, two per byte.
     */
    public static String gethash(String text) {
	MessageDigest mdEnc = null;
	try {
	    mdEnc = MessageDigest.getInstance("MD5");
	} catch (NoSuchAlgorithmException e) {
	    e.printStackTrace();
	}
	mdEnc.update(text.getBytes(), 0, text.length());
	byte[] p_md5Data = mdEnc.digest();
	String m_szUniqueID = new String();
	for (int i = 0; i < p_md5Data.length; i++) {
	    int b = (0xFF & p_md5Data[i]);
	    // Single-digit bytes get a leading zero so every byte takes two characters. For example,
	    // 0x0A becomes "0A", not "A".
	    if (b <= 0xF) {
		m_szUniqueID += "0";
	    }
	    m_szUniqueID += Integer.toHexString(b);
	}
	m_szUniqueID = m_szUniqueID.toUpperCase();
	Logs.i("ID Hash is " + m_szUniqueID);
	return m_szUniqueID;
    }

}
