// Stand-in for the Moga controller SDK's state event (state 1 connection, 2 power, 4 version).
package com.bda.controller;

public class StateEvent {
    private final int state;
    private final int action;

    public StateEvent(int state, int action) {
        this.state = state;
        this.action = action;
    }

    public int getState() {
        return state;
    }

    public int getAction() {
        return action;
    }
}
