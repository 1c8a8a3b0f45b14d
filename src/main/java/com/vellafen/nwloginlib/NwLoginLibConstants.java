/*
 * Numbers the login services. GetValue() gives each service's index into NwLoginLib's per-service
 * arrays, and COUNT, with value 4, sizes those arrays rather than naming a service.
 */
package com.vellafen.nwloginlib;

public class NwLoginLibConstants
{
    public enum NwLoginServiceManager_Type
    {
        NW_LOGIN_SERVICE_TYPE_GAMECENTER (0),
        NW_LOGIN_SERVICE_TYPE_FACEBOOK 	 	(1),
        NW_LOGIN_SERVICE_TYPE_GOOGLE 		(2),
        NW_LOGIN_SERVICE_TYPE_CGS (3),
        NW_LOGIN_SERVICE_TYPE_COUNT   		(4),
        ;

        int value;

        NwLoginServiceManager_Type( int num )
        {
            value = num;
        }

        public int GetValue()
        {
            return value;
        }
    }
}
