package com.zenlelor.namcoworks;

import android.provider.Settings;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryManager {
  static main m_MainObject = null;
  static String m_Key = null;
  
  public static String tag = "FlurryManager";
  
  public static void SetContext(main val)
  {
	  m_MainObject = val;
	  Log.i(tag, "init Fliurry Manager");
  }
    
  //Initializes Flurry with the given key and sets the device id as user id.
  public static void JInitFlurry(String key)
  {
	  m_Key = key;
	  
	  if(m_MainObject != null)
	  {
		  FlurryAgent.init(m_MainObject, key);
		  FlurryAgent.setUserId(Settings.Secure.getString(m_MainObject.getContentResolver(), Settings.Secure.ANDROID_ID));
	  }
  }
  
  //Logs an arbitrary event.
  public static void JLogEvent(String evt)
  {
	  FlurryAgent.logEvent(evt);
	  Log.i(tag, "Logging Flurry Event: " + evt);
  }

  //Used to log either the start boundary of a timed event.
  public static void JLogTimedEvent(String evt)
  {
	  FlurryAgent.logEvent(evt, true);
	  Log.i(tag, "Logging Flurry Tiemd Event: " + evt);
  }
  
  //Used to log the end boundary of a timed event.
  public static void JEndTimedEvent(String evt)
  {
	  FlurryAgent.endTimedEvent(evt);
	  Log.i(tag, "Logging Flurry Timed Event End. Event : " + evt);
  }
  
  //Logs an arbitrary event with a set of parameters (key/value pairs).
  public static void JLogEventWithParameters(String evt, String[] parameter, String[] key, int num, boolean isTimed)
  {
	  Log.i(tag, "Logging Flurry Event.Timed: " + isTimed);
	  Map<String, String>  dict = new HashMap<String, String>();
	  for(int i = 0; i < num; i++)
	  {
		  dict.put(parameter[i], key[i]);
		  Log.i(tag, "Parameter: " + parameter[i] + " for key: " + key[i]);
	  }
	  FlurryAgent.logEvent(evt, dict, isTimed);
  }

  public static void onDestroy()
  {
      if(m_MainObject!=null)
          FlurryAgent.onEndSession(m_MainObject);
  }

  public static void onPause()
  {
      if(m_MainObject!=null)
          FlurryAgent.onEndSession(m_MainObject);
  }


  public static void onResume()
  {
     // Runs whenever a key is set, even if m_MainObject is still null.
     if(m_Key != null)
         FlurryAgent.init(m_MainObject, m_Key);
  }

  /**
   * Parameters alternate name, value; an odd count throws on the last name. A null value, such as
   * an error message, is stored as null.
   */
  public static void JLogEventWithParameters(String evt, String... parameters) {
      Log.i(tag, "Logging Flurry Event: ");
      Map<String, String> dict = new HashMap<String, String>();
      for(int i = 0, l = parameters.length; i < l; i += 2)
      {
          dict.put(parameters[i], parameters[i + 1]);
          Log.i(tag, "Parameter: " + parameters[i] + " for key: " + parameters[i + 1]);
      }
      FlurryAgent.logEvent(evt, dict, false);

  }
}
