// Stand-in for the game engine's native library (not in the tree): records the calls Java makes
// into the engine, in order, as "name(args)", so the start and the tests can see them.
package com.zenlelor.namcoworks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(mainRenderer.class)
public class ShadowEngine {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    static void record(String call) {
        calls.add(call);
    }

    @Implementation
    protected void nativeInit(String apkFilePath, int width, int height) {
        record("nativeInit(" + apkFilePath + "," + width + "," + height + ")");
    }

    @Implementation
    protected void nativePause() {
        record("nativePause()");
    }

    @Implementation
    protected void nativeResume() {
        record("nativeResume()");
    }

    @Implementation
    protected void nativeTouchEvent(int touchMode, int fingerID, float xPos, float yPos) {
        record("nativeTouchEvent(" + touchMode + "," + fingerID + "," + xPos + "," + yPos + ")");
    }

    @Implementation
    protected void nativeKeyboardText(int keyCode, int metaState, boolean bIsPress) {
        record("nativeKeyboardText(" + keyCode + "," + metaState + "," + bIsPress + ")");
    }

    @Implementation
    protected void nativeSetGameShouldShutDown() {
        record("nativeSetGameShouldShutDown()");
    }

    @Implementation
    protected boolean nativeValidateInputEntry(String s) {
        record("nativeValidateInputEntry(" + s + ")");
        return true;
    }

    @Implementation
    protected void nativeHideInputEntry() {
        record("nativeHideInputEntry()");
    }

    @Implementation
    protected void nativeRateAppNow() {
        record("nativeRateAppNow()");
    }

    @Implementation
    protected void nativeRateAppLater() {
        record("nativeRateAppLater()");
    }

    @Implementation
    protected void nativeRateAppNever() {
        record("nativeRateAppNever()");
    }
}
