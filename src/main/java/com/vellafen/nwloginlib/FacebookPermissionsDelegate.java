/*
 * Receives the newly granted read permissions, or null on failure, together with the caller's
 * operation code.
 */
package com.vellafen.nwloginlib;

import java.util.ArrayList;

public interface FacebookPermissionsDelegate {
    void didReceivePermissions(ArrayList<String> permissions, int operationCode);
}
