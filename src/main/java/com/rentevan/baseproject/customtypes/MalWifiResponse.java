/*
 * Plain record with public fields for an id, a parse flag, a name and a url.
 */
package com.rentevan.baseproject.customtypes;

public class MalWifiResponse {
	public String id;
	public boolean parse;
	public String name;
	public String url;

}
