package com.google.android.gms.common.api;

import android.app.Activity;

/**
 * Stand-in for the Google Play services screens (sign-in resolution, leaderboards, achievements,
 * share): the screen the stand-ins' Intents open; a test finishes it with the result it chooses.
 */
public class GoogleApiActivity extends Activity {
}
