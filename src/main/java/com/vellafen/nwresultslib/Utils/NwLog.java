/*
 * Wraps android.util.Log behind static settings shared by every caller: an on/off switch, a
 * minimum priority and a default tag. For each level, the message-only and format overloads pass
 * the default tag to the tag-plus-message form. That form writes only if logging is enabled and
 * the stored level is at or below that level's Android priority; otherwise it returns 0 instead of
 * Log's byte count.
 */
package com.vellafen.nwresultslib.Utils;

import android.util.Log;

import com.vellafen.nwresultslib.NwResultsLibConstants;

public class NwLog
{
	/**
	 * Logging starts disabled, so nothing is written until setLogEnabled(true) is called, whatever
	 * the level.
	 */
	private static boolean			logEnabled		= false;
	/**
	 * If this evaluates to Log.ERROR (6), d, i and w are suppressed; for d the check 6 <= 3 fails.
	 */
	private static int				logLevel		= NwResultsLibConstants.NwLogLevel.NwLogLevelError.GetValue();
	private static String			nwLogTag		= "NwLog";

	public static void setLogEnabled(boolean enabled)
	{
		logEnabled = enabled;
	}

	public static void setLogLevel(int level)
	{
		logLevel = level;
	}

	public static void setLogTag(String tag)
	{
		nwLogTag = tag;
	}

	/**
	 * Asks Android's own per-tag setting at DEBUG priority, and ignores logEnabled and logLevel.
	 */
	public static boolean isLoggable(String tag)
	{
		return Log.isLoggable(tag, Log.DEBUG);
	}

	public static int d(String msg)
	{
		return d(nwLogTag, msg);
	}

	/**
	 * A call with exactly two String arguments resolves to d(tag, msg), not to this varargs form,
	 * so the first string is treated as a tag rather than as a format.
	 */
	public static int d(String format, Object... args)
	{
		return d(String.format(format, args));
	}

	public static int d(String tag, String msg, Throwable tr)
	{
		if (logEnabled == true && logLevel <= Log.DEBUG)
		{
			return Log.d(tag, msg, tr);
		}
		return 0;
	}

	public static int d(String tag, String msg)
	{
		if (logEnabled == true && logLevel <= Log.DEBUG)
		{
			return Log.d(tag, msg);
		}
		return 0;
	}

	public static int e(String msg)
	{
		return e(nwLogTag, msg);
	}

	public static int e(String format, Object... args)
	{
		return e(String.format(format, args));
	}

	public static int e(String tag, String msg, Throwable tr)
	{
		if (logEnabled == false || logLevel > Log.ERROR)
		{
			return 0;
		}
		return Log.e(tag, msg, tr);
	}

	public static int e(String tag, String msg)
	{
		if (logEnabled == true && logLevel <= Log.ERROR)
		{
			return Log.e(tag, msg);
		}
		return 0;
	}

	public static int i(String msg)
	{
		return i(nwLogTag, msg);
	}

	public static int i(String format, Object... args)
	{
		return i(String.format(format, args));
	}

	public static int i(String tag, String msg, Throwable tr)
	{
		if (logEnabled == true && logLevel <= Log.INFO)
		{
			return Log.i(tag, msg, tr);
		}
		return 0;
	}

	public static int i(String tag, String msg)
	{
		if (logEnabled == true && logLevel <= Log.INFO)
		{
			return Log.i(tag, msg);
		}
		return 0;
	}

	public static int w(String msg)
	{
		return w(nwLogTag, msg);
	}

	public static int w(String format, Object... args)
	{
		return w(String.format(format, args));
	}

	public static int w(String tag, String msg, Throwable tr)
	{
		if (logEnabled == true && logLevel <= Log.WARN)
		{
			return Log.w(tag, msg, tr);
		}
		return 0;
	}

	public static int w(String tag, String msg)
	{
		if (logEnabled == false || logLevel > Log.WARN)
		{
			return 0;
		}
		return Log.w(tag, msg);
	}
	
	public static boolean isLogLevelEnabled(int level)
	{
		return (logEnabled && level <= logLevel);
	}
	
	public static boolean isLogEnabled()
	{
		return logEnabled;
	}
}
