/*
 * Shared integer codes for controller types, connection states, logging defaults, the library
 * version string and key identifiers.
 */
package com.zenlelor.input;

public class NwInputControllerConstants 
{
	/*contollers types enumeration*/
	public static final int CONTROLLER_TYPE_MOGA_NONE = -1;
	/**
	 * Pocket and Pro equal the product states 0 and 1 that the controller reports. NONE matches
	 * the -1 that NwInputControllerLib returns when no such controller is installed.
	 */
	public static final int CONTROLLER_TYPE_MOGA_POCKET = 0;
	public static final int CONTROLLER_TYPE_MOGA_PRO = 1;
	public static final int CONTROLLER_TYPE_XPERIA_PLAY = 2;
	public static final int CONTROLLER_TYPE_HID = 3;
	
	/*controllers states (Moga only)*/
	public static final int CONTROLLER_STATE_DISCONNECTED = 0;
	/**
	 * Connected and disconnected match the connection action values handled in
	 * MogaNwInputController.onStateEvent.
	 */
	public static final int CONTROLLER_STATE_CONNECTED = 1;
	public static final int CONTROLLER_STATE_CONNECTING = 2;
	public static final int CONTROLLER_STATE_POWER_LOW = 3;
	
	public static final boolean LOG_ENABLED_DEFAULT = false;
	public static final int LOG_LEVEL_DEFAULT = 5;
	public static final String NWIC_LOG_TAG = "Nwic";
	
	public static final String NW_INPUT_CONTROLLER_LIB_VERSION = "1.1.6";
	
	public static final int NWKEY_NONE = 0;
    public static final int NWKEY_BACK =  1032;
    public static final int NWKEY_RETURN = 1037;
    public static final int NWKEY_END =  1059;
    public static final int NWKEY_HOME = 1060;
    public static final int NWKEY_LEFT = 1061;
    public static final int NWKEY_UP = 1062;
    public static final int NWKEY_RIGHT = 1063;
    public static final int NWKEY_DOWN =  1064;
    public static final int NWKEY_DELETE =  1070;
    public static final int NWKEY_PAUSE =  1169;
}
