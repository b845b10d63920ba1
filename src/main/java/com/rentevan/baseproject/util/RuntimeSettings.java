/*
 * Two public string constants, read by other code through static access.
 */
package com.rentevan.baseproject.util;

public class RuntimeSettings {

	
	public static final  String APP_SCAN_PREF = "scan_device";
	public static final String SCAN_STATE = "whole_system_scan_state";
}
