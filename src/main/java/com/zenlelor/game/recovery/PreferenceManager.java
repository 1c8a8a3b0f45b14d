/*
 * Static helpers over the app's SharedPreferences, reached through main.getGlobalContext(): one
 * checks whether a named preferences file exists on disk, the others read a typed value, returning
 * the caller's default when the key is absent.
 */
package com.zenlelor.game.recovery;

import android.content.SharedPreferences;
import android.util.Log;

import com.zenlelor.namcoworks.main;

import java.io.File;

public class PreferenceManager
{
	
	public static boolean SharedPreferences_Exists(String name)	
	{
		boolean bResult;
		File df = new File(main.getGlobalContext().getFilesDir().getAbsolutePath());
		// The shared_prefs folder is found as a sibling of getFilesDir(), so name "scores" is
		// looked up as <parent>/shared_prefs/scores.xml.
		File sf = new File(df.getParentFile().getAbsolutePath()+"/shared_prefs/" + name +".xml");
		
		if (sf.exists()) 
		{
			Log.e("NamcoWorks::PreferenceManager","SharedPreferences " + name + " : exists");
			bResult=true;
		} 
		else 
		{
			Log.e("NamcoWorks::PreferenceManager","SharedPreferences does not exist");
			bResult=false;
		}
		return bResult;
	}


	public static int SharedPreferences_GetInt(String name, String key, int defVal)
	{
		// Mode 0 equals Context.MODE_PRIVATE.
		SharedPreferences settings = main.getGlobalContext().getSharedPreferences(name, 0);
		return settings.getInt(key, defVal);
	}
	
	public static boolean SharedPreferences_GetBool(String name, String key, boolean defVal)
	{
		SharedPreferences settings = main.getGlobalContext().getSharedPreferences(name, 0);
		return settings.getBoolean(key, defVal);
	}

	public static String SharedPreferences_GetString(String name, String key, String defVal)
	{
		SharedPreferences settings = main.getGlobalContext().getSharedPreferences(name, 0);
		return settings.getString(key, defVal);
	}
	
	
}
