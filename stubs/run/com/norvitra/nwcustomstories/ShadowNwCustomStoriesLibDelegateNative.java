package com.norvitra.nwcustomstories;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stands in for the engine's custom-stories callbacks: records each call as {name, args...}. */
@Implements(NwCustomStoriesLibDelegateNative.class)
public class ShadowNwCustomStoriesLibDelegateNative {
    public static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    protected boolean onShareLinkFinishedCallback(boolean success) {
        return calls.add(new Object[] {"onShareLinkFinishedCallback", success});
    }

    @Implementation
    protected boolean onUserLikeFbPageCallback(String fbPageId, boolean liked) {
        return calls.add(new Object[] {"onUserLikeFbPageCallback", fbPageId, liked});
    }

    @Implementation
    protected boolean onRequestLoginFinishedCallback(boolean success) {
        return calls.add(new Object[] {"onRequestLoginFinishedCallback", success});
    }
}
