/*
 * Thin static wrappers over android.util.Log, each choosing a level, tag and framing for one
 * message. Every method is gated on DEBUG, and since that constant is false here, no call writes
 * anything.
 */
package com.rentevan.baseproject.util;

import android.util.Log;

public class Logs {
	/**
	 * Tag for every variant that neither takes a tag argument nor names a fixed one.
	 */
	private static String identity = "Examplesoft Net Shield";
	private static final String TOKEN = "-------------------------------------------------";
	private static final String NEW_LINE = "\n";
	private static final boolean DEBUG = false;

	public static void ib(String log) {
		if (DEBUG)
			Log.d(identity, TOKEN + log + TOKEN);
	}

	public static void w(String log) {
		if (DEBUG)
			Log.w("Error occurred", log);
	}

	/**
	 * Logs only ex.toString(), so the stack trace is not included.
	 */
	public static void e(Exception ex) {
		if (DEBUG)
			Log.e("Exception occured", ex.toString());
	}

	public static void s(String log) {
		if (DEBUG)
			Log.v(identity, NEW_LINE + log);
	}

	public static void ss(String log) {
		if (DEBUG)
			Log.e(identity, log);
	}

	public static void iw(String log) {
		if (DEBUG)
			Log.w("System Error", log);
	}

	public static void i(String tag, String log) {
		if (DEBUG)
			Log.d(tag, log);
	}

	public static void ic(String log) {
		if (DEBUG)
			Log.e(identity, log);
	}

	public static void is(String log) {
		if (DEBUG)
			Log.d(identity, log);
	}

	public static void i(String log) {
		if (DEBUG)
			Log.d(identity, NEW_LINE + log);
	}

	public static void id(String log) {
		if (DEBUG)
			Log.d(identity, NEW_LINE + log);
	}
}
