// Stand-in for the Moga controller SDK's motion event (the axes are read from the Controller).
package com.bda.controller;

public class MotionEvent {
}
