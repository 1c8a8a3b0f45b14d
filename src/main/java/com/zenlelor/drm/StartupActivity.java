/*
 * Launcher entry that builds the shared settings, decides the licensing type and routes to either
 * the licensing gate or the game activity. It first checks the running tasks and closes at once if
 * this app's task already holds other activities. The drm.type setting becomes a Type through an
 * exact enum-name lookup, falls back to NONE on any failure, and is stored in the static field
 * that DRMModule reads. It finishes after starting the next activity.
 */
package com.zenlelor.drm;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class StartupActivity extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
 		super.onCreate(savedInstanceState);
 		Log.i("StartupActivity", "oncreate()");
 	    if (!needStartApp())
 	    {
 	    	StartupActivity.this.finish();
 	    	return;
 	    }

 	    // This must come before DRMModule is started, because its onCreate reads these settings.
 	    DRMModule.settings = new DRMModule.Settings(StartupActivity.this);
 	    Log.i(getClass().getSimpleName(), "settings=" + DRMModule.settings);
 	    DRMModule.Type type;
 	    try
 	    {
     	    Log.w(this.getClass().getSimpleName(), "Setting DRMModule.type=" + DRMModule.settings().get(DRMModule.Settings.ID.DRM_TYPE));
    	    // valueOf needs the exact constant name, such as "NONE". Lowercase "none" throws, and
    	    // so does a missing key (null); both land in the catch.
    	    type = DRMModule.Type.valueOf(DRMModule.settings.get(DRMModule.Settings.ID.DRM_TYPE)); 
 	    }
 	    catch (Exception e)
 	    {
     	    Log.w(getClass().getSimpleName(), "type of the drm not correctly set in res/xml/settings.xml -> assume (DRMModule.type == DRMModule.type.NONE)");
     	    type = DRMModule.type;
    	    type = DRMModule.Type.NONE;
 	    }
 	    DRMModule.type = type;
 	    
 		if (type == DRMModule.Type.NONE)
 		{
 			// NONE skips the licensing gate entirely.
 			startActivity(new Intent(this, getGameActivity()));
 		}
 		else
 		{
 			startActivity(new Intent(this, DRMModule.class));
 		}
 		
 		finish();
 	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	// Start only when this app's task holds no more than this one activity
	private boolean needStartApp()
	{
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for up to 1024 tasks (0x0400). The list comes most recent first, so the first task
		// whose base activity belongs to this package decides.
		List<ActivityManager.RunningTaskInfo> allRunningTasks = activityManager.getRunningTasks(0x0400);
		if (!allRunningTasks.isEmpty())
		{
			String packageName = getPackageName();
			int taskCount = allRunningTasks.size();
			for (int taskIdx = 0; taskIdx < taskCount; taskIdx++)
			{
				ActivityManager.RunningTaskInfo runningTask = allRunningTasks.get(taskIdx);
				if (packageName.equals(runningTask.baseActivity.getPackageName()))
				{
					// A count of 1 is this launcher alone; any other count makes onCreate finish
					// without launching anything.
					if (runningTask.numActivities == 1)
					{
						return true;
					}
					return false;
				}
			}
		}
		// No matching task, or an empty list, counts as a fresh start.
		return true;
	}

	/**
	 * Same meta-data lookup as in DRMModule, run against this activity's own component, so
	 * APP_ACTIVITY must also be declared on StartupActivity's manifest entry.
	 */
	private Class<?> getGameActivity()
	{
		Class<?> activity = null;
    	try 
    	{
    		final PackageManager pm = getPackageManager();
            final ComponentName componentName = getComponentName();
            final ActivityInfo ai = pm.getActivityInfo(componentName, PackageManager.GET_META_DATA);
            final Bundle bundle = ai.metaData;
            final String value = bundle.getString("APP_ACTIVITY");            
            if (value != null)
            {
            	activity = Class.forName(value);
            }            
        }
        catch (final NameNotFoundException e) 
        {
            e.printStackTrace();
        }
        catch (final ClassNotFoundException e) 
        {
            e.printStackTrace();
        }
        return activity;
	}
}
