// Stand-in for the Moga controller SDK's Controller (the Moga Pivot service is a device service that is
// not here). No controller is connected: every state and axis reads 0 until a listener is told otherwise.
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

public class Controller {
    private ControllerListener listener;

    public static Controller getInstance(Context context) {
        return new Controller();
    }

    public boolean init() {
        // Always false; the SDK's init binds its service.
        return false;
    }

    public void setListener(ControllerListener listener, Handler handler) {
        this.listener = listener;
    }

    public int getState(int state) {
        return 0;
    }

    public float getAxisValue(int axis) {
        return 0.0f;
    }

    public int getKeyCode(int keyCode) {
        return 1;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void exit() {
        listener = null;
    }
}
