/*
 * Turns a JSON reply carrying an integer "status" and a string "desc" into a small holder object,
 * and maps status codes to text labels. parseJson is the only method that fills an instance, and
 * getStatus(int) translates its codes into labels.
 */
package com.quavitra.rentevan.av.securesurfing;

import org.json.JSONException;
import org.json.JSONObject;

public class JSonParser {
	/**
	 * The keys read by parseJson and the code-to-label pairs compared in getStatus(int).
	 */
	interface JSONType {
		String STATUS = "status";
		String DESCRIPTION = "desc";
		String SAFE_STATUS = "SAFE";
		String UN_SAFE_STATUS = "UNSAFE";
		String ERROR_STATUS = "ERROR";
		String STOP_STATUS = "STOP";
		int SAFE = 1;
		int UN_SAFE = 2;
		int ERROR = 3;
		int STOP = -1;
	}

	private int status;
	private String des;
	private boolean isParse;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public void setIsparse(boolean isParse) {
		this.isParse = isParse;
	}

	public boolean isParse() {
		return this.isParse;
	}

	public int getStatus() {
		return this.status;
	}

	public String getDes() {
		return this.des;
	}

	/**
	 * Returns null instead of throwing when the text is not a JSON object or either key is missing
	 * or of the wrong type, so callers must check for null. For example, {"status":2,"desc":"x"}
	 * gives status 2, des "x" and isParse true.
	 */
	public static JSonParser parseJson(String response) {
		JSonParser parser = null;
		try {
			JSONObject json = new JSONObject(response);
			parser = new JSonParser();
			parser.setStatus(json.getInt(JSONType.STATUS));
			parser.setDes(json.getString(JSONType.DESCRIPTION));
			parser.setIsparse(true);
		} catch (JSONException e) {
			e.printStackTrace();
			parser = null;
		}
		return parser;
	}

	/**
	 * For example, 2 gives "UNSAFE", while 0 or 4 match no branch and return null.
	 */
	public static String getStatus(int status) {
		String message = null;
		if (status == JSONType.SAFE) {
			message = JSONType.SAFE_STATUS;
		} else if (status == JSONType.UN_SAFE) {
			message = JSONType.UN_SAFE_STATUS;
		} else if (status == JSONType.ERROR) {
			message = JSONType.ERROR_STATUS;
		} else if (status == JSONType.STOP) {
			message = JSONType.STOP_STATUS;
		}
		return message;
	}
}
