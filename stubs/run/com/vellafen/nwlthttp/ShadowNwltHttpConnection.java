package com.vellafen.nwlthttp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stands in for the engine's live-tuning HTTP callback: records each as {status, id, result}. */
@Implements(NwltHttpConnection.class)
public class ShadowNwltHttpConnection {
    public static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    protected void nativeHttpStatusCallback(boolean status, int pRequestId, String result) {
        calls.add(new Object[] {status, pRequestId, result});
    }
}
