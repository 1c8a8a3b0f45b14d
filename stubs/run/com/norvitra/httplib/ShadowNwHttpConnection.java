package com.norvitra.httplib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stands in for the engine's HTTP status callback: records each as {success, id, response}. */
@Implements(NwHttpConnection.class)
public class ShadowNwHttpConnection {
    public static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    protected void nativeHttpStatusCallback(boolean pSuccess, int pId, String pResponse) {
        calls.add(new Object[] {pSuccess, pId, pResponse});
    }
}
