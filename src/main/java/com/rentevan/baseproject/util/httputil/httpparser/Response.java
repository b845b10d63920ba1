package com.rentevan.baseproject.util.httputil.httpparser;

import java.util.Map;

/**
 * <code>Response</code> Holds the values that are parsed from the HTTP
 * response: status, malware name, advisory link, details, summary, rank and
 * the event list.
 * 
 * 
 */
public class Response {

	private String status;
	private String malwarename;
	private String advLink;
	private String summary;
	private String details;
	private int rank;
	private Map<String, String> list;

	/**
	 * Offsets into each block of eight input values, in the order the server sends them.
	 */
	public static final int STATUS = 0;
	public static final int MALWARE = 1;
	public static final int ADVLINK = 2;
	/**
	 * MD5 is read only by getentity, where it fills details; parse ignores it.
	 */
	public static final int MD5 = 3;
	public static final int SUMMARY = 4;
	/**
	 * Rank is parsed to an int by ResponseParser.getrank, with a fallback of 100.
	 */
	public static final int RANK = 5;
	public static final int EVENTNAME = 6;
	public static final int EVENTDESC = 7;

	public void setstatus(String arg) {
		status = arg;
	}

	public void setmalwarename(String arg) {
		malwarename = arg;
	}

	public void setadvLink(String arg) {
		advLink = arg;
	}

	public void setsummary(String arg) {
		summary = arg;
	}

	public void setrank(int arg) {
		rank = arg;
	}

	/**
	 * @return the eventlist
	 */
	public Map<String, String> geteventlist() {
		return list;
	}

	/**
	 * @param arg
	 *            the eventlist to set
	 */
	public void seteventlist(Map<String, String> arg) {
		list = arg;
	}

	public String getstatus() {
		return status;
	}

	public String getmalwarename() {
		return malwarename;
	}

	public String getadvLink() {
		return advLink;
	}

	public String getsummary() {
		return summary;
	}

	public int getrank() {
		return rank;
	}

	public void setdetail(String arg) {
		details = arg;
	}

	public String getdetails() {
		return details;
	}

}
