/*
 * Constants for the results library: two negative avatar status codes and three enums, each of
 * which carries an integer read through GetValue.
 */
package com.vellafen.nwresultslib;

public class NwResultsLibConstants {

    public static final int ERROR_DOWNLOADING_AVATAR = -1;
    public static final int NO_MORE_AVATARS_TO_DOWNLOAD = -2;

    
    /**
     * These values equal the DEBUG, INFO, WARN and ERROR priorities of android.util.Log.
     */
    public enum NwLogLevel {
        NwLogLevelDebug(3),
        NwLogLevelInfo(4),
        NwLogLevelWarning(5),
        NwLogLevelError(6);
        
        // Values
        int value;
        
        private NwLogLevel(int value) { this.value = value; }
        public int GetValue() { return value; }
    }
    
    /**
     * Each type maps to a fixed integer, e.g. NWRL_TYPE_GOOGLE.GetValue() returns 2; NwResultsLib
     * keys its managers on these constants.
     */
    public enum NwResultsManagerType {
    	NWRL_TYPE_GAMECENTER(0),
        NWRL_TYPE_FACEBOOK(1),
        NWRL_TYPE_GOOGLE(2),
        NWRL_TYPE_CGS(3),
        NWRL_TYPE_NONE(4);
        int value;
        
        private NwResultsManagerType(int value) { this.value = value; }
        public int GetValue() { return value; }
        
    }
    
    public enum NwResultsTimeScope {
    	NWRL_ALL_TIME(0),
        NWRL_WEEKLY(1),
        /**
         * The value 2 equals the number of scopes listed before it.
         */
        NWRL_TS_COUNT(2);
        int value;
        
        private NwResultsTimeScope(int value) { this.value = value; }
        public int GetValue() { return value; }
        
    }

 

}
