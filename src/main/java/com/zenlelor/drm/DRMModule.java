/*
 * Acts as a launch gate that sends control either to the licensing library or straight to the game
 * activity, using a licensing type chosen before it starts. The game activity class comes from the
 * APP_ACTIVITY meta-data on this activity's manifest entry. The nested Settings class parses two
 * XML resources into one string dictionary, shared through the static settings field. Because
 * onCreate reads settings() without a null check, that field must be assigned before this activity
 * is created. For every type except NONE, a matching license callback is registered with
 * DRMLicensing and its activity is started; NONE launches the game directly.
 */
package com.zenlelor.drm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.XmlResourceParser;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.pelvelio.LicensingLibrary.DRMLicensing;
import com.pelvelio.LicensingLibrary.GoogleDRMActivity;
import com.pelvelio.LicensingLibrary.NookLicenseScreen;
import com.pelvelio.LicensingLibrary.TMobileDRMActivity;
import com.pelvelio.LicensingLibrary.VCastDRMActivity;

import java.io.IOException;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DRMModule extends Activity
{
	/**
	 * Holds a licensed type until StartupActivity replaces it with the value read from settings,
	 * before starting this activity.
	 */
	public static Type type = Type.NOOK;
	public enum Type { NONE, GOOGLE, NOOK, VCAST, TMOBILE }
	/**
	 * Stays null until assigned from outside; StartupActivity builds it before launching this
	 * activity.
	 */
	static Settings settings = null;
	public static Settings settings()
	{
		return settings;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// With no configured game activity there is nothing to launch, so the activity closes at
		// once.
		final Class<?> activity = getGameActivityClass();
		if (activity == null)
		{
			finish();
			return;
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Library-wide state is set here, before any licensing activity is started below.
		DRMLicensing.setPrefsName("PMPrefs");

		// This is null when settings.xml has no drm.signature entry; it is passed on either way.
		String sign = settings().get(Settings.ID.DRM_SIGNATURE);
		DRMLicensing.setLastMessage(sign);
		
		DRMLicensing.setMainClass(activity);
		
		// finish() is called before the next activity is started, so this gate does not stay on
		// the back stack.
		onStop();
		finish();

		// Each licensing type installs its own callback and then starts the same DRMLicensing
		// activity; only the NOOK callback is given the game class directly.
		if (type == Type.VCAST)
		{
			DRMLicensing.setLicenseCallback(new VCastDRMActivity());			
			startActivity(new Intent(this, DRMLicensing.class));
		}
		else if (type == Type.GOOGLE)
		{
			DRMLicensing.setLicenseCallback(new GoogleDRMActivity());			
			startActivity(new Intent(this, DRMLicensing.class));
		}
		else if (type == Type.TMOBILE)
		{
			DRMLicensing.setLicenseCallback(new TMobileDRMActivity());			
			startActivity(new Intent(this, DRMLicensing.class));
		}
		else if (type == Type.NOOK)
		{
			DRMLicensing.setLicenseCallback(new NookLicenseScreen(activity));			
			startActivity(new Intent(this, DRMLicensing.class));
		}
		else
		{
			// NONE reaches here and launches the game with no licence check.
			startActivity(new Intent(this, activity));
		}
	}
	
    @Override
	public void onStart() 
	{
	    super.onStart();
	}

    @Override
	public void onStop() 
	{
	    super.onStop();
		Log.w(getClass().getSimpleName(), ".onStop()"); 
	}

	@Override
	public void onPause() 
	{
	    super.onPause();
	}
	
	@Override
	public void onResume() 
	{
	    super.onResume();
	}
	
	/**
	 * Loads by name the class given in this component's APP_ACTIVITY meta-data. It returns null if
	 * the entry is absent, the component is not found or the class cannot be loaded.
	 */
	private Class<?> getGameActivityClass()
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
	
	/**
	 * Holds string settings keyed by the ID keys. Entries from settings.xml are loaded first, then
	 * the drm type from the build resource, which overwrites any drm.type that settings.xml set.
	 */
	public static class Settings
	{
		public static enum ID
		{
			/**
			 * Each constant carries the literal key string used both in the XML and in the
			 * dictionary.
			 */
			DRM_TYPE("drm.type"), 
			NOOK_EAN("bn.nook.ean"), 
			GOOGLE_BUY_URL("google.buy.url"), 
			DRM_SIGNATURE("drm.signature"), 
			GOOGLE_PUBLIC_KEY("google.public.key");

			ID(String key)
			{
				this.key = key;
			}

			public String key;
		}
		
		private static final String ENTRY_TAG = "entry";
		private static final String BUILD_DRM_TAG = "drm";
		private static final String KEY_ATT = "key";
		private static final String VALUE_ATT = "value";
		private static final String BUILD_DRM_TAG_TYPE_ATT = "type";
		/**
		 * Hashtable rejects null keys and values, which is why Load only stores pairs where both
		 * attributes are present.
		 */
		private Hashtable<String, String> dictionary = new Hashtable<String, String>();
		private Activity activity;

		@Override 
		public String toString()
		{
			return dictionary.toString();
		}

		
		Settings(Activity activity)
		{
			this.activity = activity;
			// The order matters: loading build second lets its drm type win over settings.xml.
			Load(R.xml.settings);
			LoadBuildSettings(R.xml.build);
		}

		public String get(ID id)
		{
			// An absent key yields null, which callers must handle.
			return !dictionary.containsKey(id.key) ? null : dictionary.get(id.key);
		}

		private void Load(int resId)
		{
			final XmlResourceParser xml = activity.getResources().getXml(resId);
			// A parse or read error ends loading silently, keeping whatever entries were stored
			// before it.
			try
			{
				while (true)
				{
					// Reads every event up to END_DOCUMENT, so entry tags at any depth are all
					// read.
					int type = xml.next();
					if (type == XmlPullParser.END_DOCUMENT)
					{
						break;
					}
					// Tag names match ignoring case, but attribute names must match exactly; a
					// later entry with the same key replaces an earlier one.
					if (type == XmlPullParser.START_TAG && xml.getName().equalsIgnoreCase(ENTRY_TAG))
					{
						String key = null;
						String value = null;
						for (int i = 0; i < xml.getAttributeCount(); i++)
						{
							String name = xml.getAttributeName(i);
							String v = xml.getAttributeValue(i);
							if (name.equals(KEY_ATT))
							{
								key = v;
							}
							else
							if (name.equals(VALUE_ATT))
							{
								value = v;
							}
						}
						if (key != null && value != null)
						{
							dictionary.put(key, value);
						}
					}
				}
			}
			catch (XmlPullParserException e)
			{
			}
			catch (IOException e)
			{
			}
		}		

		private void LoadBuildSettings(int resId)
		{
			final XmlResourceParser xml = activity.getResources().getXml(resId);
			try
			{
				while (true)
				{
					int type = xml.next();
					if (type == XmlPullParser.END_DOCUMENT)
					{
						break;
					}
					// Only the type attribute of a drm element is used; if there are several drm
					// elements, the last one wins.
					if (type == XmlPullParser.START_TAG && xml.getName().equalsIgnoreCase(BUILD_DRM_TAG))
					{
						for (int i = 0; i < xml.getAttributeCount(); i++)
						{
							String name = xml.getAttributeName(i);
							String v = xml.getAttributeValue(i);
							if (name.equals(BUILD_DRM_TAG_TYPE_ATT))
							{
								dictionary.put(Settings.ID.DRM_TYPE.key, v);
								break;
							}
						}
					}
				}
			}
			catch (XmlPullParserException e)
			{
			}
			catch (IOException e)
			{
			}
		}

	}

}
