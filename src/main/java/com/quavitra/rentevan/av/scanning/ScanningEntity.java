/*
 * Holds only public string constants and no behavior. Code must match these exact strings, so
 * changing a value breaks any sender or receiver, or any stored copy, that still uses the old
 * text.
 */
package com.quavitra.rentevan.av.scanning;

public class ScanningEntity {
	public static final String ACTION_UI_UPDATE = "rentevan_ui_update_action";

	public static final String COMMAND = "rentevan_ui_update_command";

	public static final String DATA_INC = "data_inc";

	public static final String UI_DATA = "rentevan_ui_data";

	public static final String ACTION_UPDATE = "rentevan_scanning_update_action";

	public static final String UPDATE_PACKAGE = "rentevan_scanning_update_package";
	
	public static final String ACTION_REMOVED="rentevan_scanning_default_removed";
	
	public static final String ACTION_ADD_="rentevan_scanning_add_action_";

	public static final String ACTION_PROGRESS_UPDATE = "action_progess_update";

	public static final String ACTION_THREAT_STATUS_UPDATE = "action_threate_update";

	public static final String ACTION_TOAST = "rentevan_toast_command";

	public static final String ACTION_TOAST_DATA = "rentevan_toast_data";
	
	public static final String ACTION_COMPLETE_DEVICE_SCAN="rentevan_complete_device_scan";
}
