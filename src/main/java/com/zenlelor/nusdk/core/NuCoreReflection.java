/*
 * Gets the external cache and files directories of a Context on Android versions that may lack the
 * methods for them. Both methods are looked up by reflection once, when the class loads. Each
 * getter invokes its method if it was found, and otherwise builds the path under external storage
 * from the package name.
 */
package com.zenlelor.nusdk.core;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Provides compatibility with multiple API's
 */
public class NuCoreReflection
{
   /**
    * Null when the method was not found or access was denied; the getters then use the fallback
    * path.
    */
   private static Method m_getExternalCacheDir;
   private static Method m_getExternalFilesDir;

   static
   {
      initCompatibility();
   }

   private static void initCompatibility()
   {
    	try {
    		m_getExternalCacheDir = Context.class.getMethod("getExternalCacheDir", (Class<?>[])null);
    	}
      catch (SecurityException e) { }
      catch (NoSuchMethodException e) {
      }
    	try {
    		m_getExternalFilesDir = Context.class.getMethod("getExternalFilesDir", new Class[] { String.class });
    	}
      catch (SecurityException e) { }
      catch (NoSuchMethodException e) {
      }
   }

   public static File getExternalCacheDir(Context context)
   {
      if (m_getExternalCacheDir != null)
      {
         try
         {
            // If the call fails, control falls through to the hand-built path below.
            return (File)m_getExternalCacheDir.invoke(context, (Object[])null);
         }
         catch (IllegalArgumentException e) { }
         catch (IllegalAccessException e) { }
         catch (InvocationTargetException e) { }
      }

      // For package `com.example.game` this gives `<external
      // storage>/Android/data/com.example.game/cache/`.
      String path = "/Android/data/" + context.getPackageName() + "/cache/";
      return new File(Environment.getExternalStorageDirectory() + path);
   }

   public static File getExternalFilesDir(Context context, String type)
   {
      if (m_getExternalFilesDir != null)
      {
         try
         {
            return (File)m_getExternalFilesDir.invoke(context, type);
         }
         catch (IllegalArgumentException e) { }
         catch (IllegalAccessException e) { }
         catch (InvocationTargetException e) { }
      }

      // The type is added after "files/", so "Pictures" gives `<external
      // storage>/Android/data/<package>/files/Pictures`.
      String path = "/Android/data/" + context.getPackageName() + "/files/" + type;
      return new File(Environment.getExternalStorageDirectory() + path);
   }


}
