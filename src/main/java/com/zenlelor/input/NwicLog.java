/*
 * Both logging methods ignore their arguments, so calls produce no output.
 */
package com.zenlelor.input;

class NwicLog 
{
	public static void d (String tag, String msg)
	{ 
	}
	
	public static void e (String tag, String msg)
	{ 
	}
}
