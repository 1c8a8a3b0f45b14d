/*
 * Holds shared names and numbers for notification alarms: a preference file name and its keys,
 * intent action strings, alarm type codes, an interval and one notification id.
 */
package com.zenlelor.namcoworks;

/**
 * 
 * Class that stores all the constants for the app.
 *
 */
public final class CommonConstants {
	
	/**
	 * Timers and alarms constants.
	 */
	
	public static final String PREFS_FILENAME = "alarmsFile";
	public static final String PREFS_NOTIFICATION_FREE_PLAYS_COUNTER = "notification_counter";
	public static final String PREFS_NOTIFICATION_TOURNAMENT_TIMER = "notification_tournament";
	public static final String PREFS_NOTIFICATION_TOURNAMENT_REMINDER = "notification_tournament_reminder";
	public static final String PREFS_NOTIFICATION_TIMER = "notification_timer";
	
	/**
	 * Action strings are prefixed with the app's package name.
	 */
	public static final String ACTION_NEW_FREE_PLAY    = "com.zenlelor.namcoworks.ACTION_NEW_FREE_PLAY";
	public static final String ACTION_NEW_TOURNAMENT   = "com.zenlelor.namcoworks.ACTION_NEW_TOURNAMENT";
	public static final String ACTION_TOURNAMENT_REMINDER   = "com.zenlelor.namcoworks.ACTION_TOURNAMENT_REMINDER";
	
	/**
	 * Distinct codes 0, 1 and 2 for the three alarm types.
	 */
	public static final int ALARM_TYPE_FREE_PLAYS = 0;
	public static final int ALARM_TYPE_TOURNAMENT = 1;
	public static final int ALARM_TYPE_TOURNAMENT_REMINDER = 2;
	public static final int FREE_PLAYS_INCREMENT_INTERVAL = 3600;
	
	public static final int NOTIFICATION_ID = 1;
	
}
