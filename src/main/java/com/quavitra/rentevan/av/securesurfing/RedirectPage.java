/*
 * Builds an HTML warning page that names a blocked URL and writes it to Rentevan/redirectpage.html
 * on external storage. It records that path through SecureSurfingPreference and returns the stored
 * path. If writing fails, the returned value is whatever was stored earlier, or "" if nothing ever
 * was.
 */
package com.quavitra.rentevan.av.securesurfing;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.rentevan.baseproject.util.Logs;
import com.quavitra.rentevan.av.RentevanApplication;
import com.quavitra.rentevan.av.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * This class used to return the redirect page to the user, when the url is
 * malicious or unsafe.
 */
public class RedirectPage {
    /**
     * Fixed at class load from the external storage root, and used both as the file written and as
     * the value saved in preferences.
     */
    public static final String REDIRECT_URL_FILENAME = (Environment
	    .getExternalStorageDirectory().getPath()
	    + "/Rentevan/redirectpage.html");

    /**
     * The page is created first, so the stored path read back afterwards refers to the page for
     * this url when the write succeeded.
     */
    public static String getRedirectPage(Context mContext, String url) {
	createRedirectedPage(mContext, url);
	return SecureSurfingPreference.getRedirectUrl(mContext);
    }

    private static void createRedirectedPage(Context mContext, String url) {
	File file = new File(REDIRECT_URL_FILENAME);
	// Any previous page is deleted, so the file is rebuilt for the current url.
	if (file.exists())
	    if (file.delete())
		Logs.i("deleting previous default file\t");
	// mkdir creates only the one Rentevan folder directly under the external storage root.
	File dir = new File(Environment.getExternalStorageDirectory(), "Rentevan");
	if (!dir.exists()) {
	    dir.mkdir();
	}
	try {
	    file.createNewFile();

	    // The preference is updated only when the copy reports success.
	    if (copyToSdCard(getHtml(url), file))
		SecureSurfingPreference.putRedirectUrl(mContext,
			REDIRECT_URL_FILENAME);
	} catch (Exception e) {
	    Logs.i("unalbe to create file " + e.getMessage());
	}

    }

    /**
     * Copies in 4096-byte chunks until read returns -1 and closes both streams in finally. It
     * returns true only if the whole loop finished without an exception.
     */
    public static boolean copyToSdCard(InputStream src, File dst) {
	boolean copied = false;
	BufferedOutputStream out = null;
	BufferedInputStream in = null;
	try {
	    out = new BufferedOutputStream(new FileOutputStream(dst));
	    in = new BufferedInputStream(src);

	    byte[] buffer = new byte[4096];
	    int len;
	    while ((len = in.read(buffer)) > 0) {
		out.write(buffer, 0, len);
	    }
	    copied = true;
	    Log.d("Rentevan FileUtil", "Copied File to sdCard");
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    try {
		out.close();
		in.close();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	return copied;
    }

    private static ByteArrayInputStream getHtml(String url) {
	// The url is escaped with htmlEncode, so characters such as < or " in it stay text inside the
	// bold tag. String.valueOf turns a null url into "null". The other texts come from app string
	// resources.
	String html = "<HTML>"
		+ "<HEAD>"
		+ "<TITLE>"
		+ RentevanApplication.getInstance().getString(R.string.mis_text66)
		+ "</TITLE>"
		+ "</HEAD>"
		+ "<BODY BGCOLOR=\"515251\">"
		+ "<H1 style=\"color:white;font-size:35\">"
		+ RentevanApplication.getInstance().getString(R.string.mis_text67)+ RentevanApplication.getInstance().getString(R.string.app_name) + "</H1>"
		+ "<H2 style=\"color:white;font-size:30\">"
		+ RentevanApplication.getInstance().getString(R.string.mis_text68)
		+ "<B>"
		+ TextUtils.htmlEncode(String.valueOf(url))
		+ "</B> "
		+ RentevanApplication.getInstance().getString(R.string.mis_text69)
		+ "</H2>"
		+ "<div style=\"text-align:center\"><a href=\"http://redirect.example/Secure-Surfing.html\" style=\"color:white;font-size:25\" target=\"_parent\" >"
		+ RentevanApplication.getInstance().getString(R.string.mis_text70) + "</a></div>"
		+ "</BODY>" + "</HTML> ";
	// getBytes uses the platform default charset.
	return new ByteArrayInputStream(html.getBytes());
    }
}
