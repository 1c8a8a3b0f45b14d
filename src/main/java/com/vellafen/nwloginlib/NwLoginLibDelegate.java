/*
 * Reports a finished login for one service as success true or false; the nested status enum maps
 * OK to 0 and FAILED to 1.
 */
package com.vellafen.nwloginlib;

public interface NwLoginLibDelegate {
    public void nwLogInFinishedCallback(NwLoginLibConstants.NwLoginServiceManager_Type type, boolean success);

    /**
     * Login outcome as the native side receives it, through getValue().
     */
    public enum NW_LOGIN_STATUS
    {
        NW_LOGIN_STATUS_OK (0),
        NW_LOGIN_STATUS_FAILED (1);

        int value;

        NW_LOGIN_STATUS( int num )
        {
            value = num;
        }

        public int getValue()
        {
            return value;
        }
    }
}
