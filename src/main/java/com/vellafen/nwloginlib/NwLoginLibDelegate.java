package com.vellafen.nwloginlib;

public interface NwLoginLibDelegate {
    /**
     * success is false on cancel, error, denial, suspension or a failed connection.
     */
    public void nwLogInFinishedCallback(NwLoginLibConstants.NwLoginServiceManager_Type type, boolean success);
}
