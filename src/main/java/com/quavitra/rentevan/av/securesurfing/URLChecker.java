/*
 * Checks one url per thread with the url checker service and acts on the verdict. A safe url joins
 * a process-wide synchronized set that isInCache reads, so callers can skip asking again. An
 * unsafe one opens a locally written redirect page. A failed post, an unparsable reply or any
 * other status ends the thread with no effect. The set only grows.
 */
package com.quavitra.rentevan.av.securesurfing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rentevan.baseproject.util.Logs;
import com.rentevan.baseproject.util.httputil.ResponseStatus;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This thread sends one visited url to the url checker service; a safe url is
 * remembered, an unsafe one is replaced by the redirect page in the browser.
 */
public class URLChecker extends Thread {
    /**
     * Synchronized because several checker threads may add to it while others read it through
     * isInCache.
     */
    private static final Set<String> safeUrls = Collections
	    .synchronizedSet(new HashSet<String>());

    private Context mContext;
    private String mUrl;

    public URLChecker(Context context, String url) {
	super("URLChecker-Thread");
	mContext = context;
	mUrl = url;
    }

    public static boolean isInCache(String url) {
	return safeUrls.contains(url);
    }

    @Override
    public void run() {
	ResponseStatus rsp = new RequestResponse(mContext).postToServer(mUrl);
	if (!rsp.getStatus()) {
	    return;
	}
	JSonParser parser = JSonParser.parseJson(rsp.getResponse());
	if (parser == null) {
	    return;
	}
	Logs.i("URL " + mUrl + " is " + JSonParser.getStatus(parser.getStatus()));
	if (parser.getStatus() == JSonParser.JSONType.SAFE) {
	    safeUrls.add(mUrl);
	} else if (parser.getStatus() == JSonParser.JSONType.UN_SAFE) {
	    String page = RedirectPage.getRedirectPage(mContext, mUrl);
	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(page)));
	    // Required because mContext need not be an Activity, and starting an activity from any
	    // other context needs a new task.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    mContext.startActivity(intent);
	}
    }
}
