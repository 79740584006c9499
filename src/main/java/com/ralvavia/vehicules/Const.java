/*
 * Holds app-wide constants: feature switches, the free vehicle limit, result status codes, Intent
 * or Bundle keys and request codes.
 */
package com.ralvavia.vehicules;

/**
 * Constants for the application
 */
public class Const {
	/**
	 * Private constructor to disallow creating instances of this class
	 */
	private Const(){}


	
	/**
	 * Read through MyApplication.isToolsEnabled and isBackupEnabled; as compile-time constants
	 * they are inlined, so changing them needs a rebuild of their users.
	 */
	public static final boolean ENABLE_TOOLS = false;
	public static final boolean ENABLE_BACKUP = false;
	
	
	public static final int MAX_VEHICLE_FREE = 64;
	
	public static final int STATUS_REFRESH_LIST = 0;
	public static final int STATUS_CANCELLED = 1;
	public static final int STATUS_OK = -1;
	
	public static final String PLEIN_DATA = "pleinData";
	public static final String ORIGINAL_PLEIN_DATA = "originalPleinData";
	public static final String ORIGINAL_VEHICLE_ID = "originalVehiculeId";
	public static final String STATUS = "status";
	public static final String DELETE = "deleted";
	public static final String EDIT_MODE = "editMode";
	/**
	 * Create codes share 400 and open codes share 401, so a comparison on a request code matches
	 * both the plein and the vehicle constant.
	 */
	public static final int REQUEST_CREATE_PLEIN = 400;
	public static final int REQUEST_CREATE_VEHICLE = 400;
	public static final int REQUEST_OPEN_PLEIN = 401;
	public static final int REQUEST_OPEN_VEHICLE = 401;
	
	/**
	 * Arguments
	 */
	public static final String ARG_PLEIN_ID = "item_id";
	public static final String ARG_VEHICULE_ID  = "vehicule_id";
	public static final String ARG_EDIT = "edit_mode";
	public static final String ARG_EDIT_WORKAROUND = "edit/";
	
}
