package com.quavitra.rentevan.av.securesurfing;

import android.net.Uri;

import com.quavitra.rentevan.av.R;
import com.quavitra.rentevan.av.RentevanApplication;

import java.util.Arrays;
import java.util.List;

/**
 * This class tells the domain of a url and whether it is in the system or the
 * user white list.
 */
public class URLTypes {

    /**
     * @return the host of the url, or the url itself when it is a bare host,
     *         without a leading "www."; never null
     */
    public static String getSubDomain(String url) {
	String host = url.contains("://") ? Uri.parse(url).getHost() : url.split("[/:?#]")[0];
	if (host == null) {
	    host = "";
	}
	host = host.toLowerCase();
	return host.startsWith("www.") ? host.substring(4) : host;
    }

    public static boolean isInSysWhiteList(String url) {
	return isInList(url, Arrays.asList(RentevanApplication.getRentevanContext()
		.getResources().getStringArray(R.array.default_white_list_array)));
    }

    public static boolean isInUserWhiteList(String url) {
	return isInList(url, WhiteList.userWhiteListCache);
    }

    /**
     * Domains must match exactly: "a.example.com" does not match an "example.com" entry.
     */
    private static boolean isInList(String url, List<String> entries) {
	String domain = getSubDomain(url);
	for (String entry : entries) {
	    if (domain.equals(getSubDomain(entry))) {
		return true;
	    }
	}
	return false;
    }
}
