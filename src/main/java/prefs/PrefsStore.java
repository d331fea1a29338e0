/*
 * Writes single values to SharedPreferences that are loaded on an executor. A put that finds prefs
 * unset queues a load with the application context, and drops its value if prefs is still unset
 * afterwards.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ExecutorService;

import perf.logging.PerfLogger;
import platform.AppHolder;

public final class PrefsStore
{
   public static final PerfLogger logger = PerfLogger.getInstance();
   public static PrefsStore instance = null;
   public final ExecutorService executor;
   /**
    * volatile so a value written on another thread, such as the executor's, is seen by the put
    * methods without locking.
    */
   public volatile SharedPreferences prefs;

   public PrefsStore(ExecutorService executorService)
   {
      executor = executorService;
   }

   /**
    * Returns null when AppHolder has no instance yet, detected by the IllegalStateException from
    * getInstance; otherwise it initialises the holder and returns its context.
    */
   public static Context appContext()
   {
      try {
         AppHolder.getInstance();
      } catch (IllegalStateException e) {
         return null; //No instance was initialized yet
      }
      AppHolder app = AppHolder.getInstance();
      app.init();
      return app.context;
   }

   public final synchronized void initPrefs(Context context)
   {
      // A null context or already loaded prefs does nothing; otherwise each call queues another
      // load until prefs is set.
      if (prefs == null && context != null) {
         // preferences are loaded in the background
         executor.execute(new PrefsLoadTask(0, this, context));
      }
   }

   public final void putFloat(String key, float value)
   {
      if (prefs == null)
      {
         initPrefs(appContext());
         // The load runs in the background, so prefs may still be null here, and the value is then
         // not stored.
         if (prefs == null)
         {
            return;
         }
      }
      prefs.edit().putFloat(key, value).apply();
   }

   public final void putLong(String key, long value)
   {
      if (prefs == null)
      {
         initPrefs(appContext());
         if (prefs == null)
         {
            return;
         }
      }
      prefs.edit().putLong(key, value).apply();
   }

   public final void putString(String key, String value)
   {
      if (prefs == null)
      {
         initPrefs(appContext());
         if (prefs == null)
         {
            return;
         }
      }
      // A null value removes the key instead of storing it.
      if (value == null) {
         prefs.edit().remove(key).apply();
      } else {
         prefs.edit().putString(key, value).apply();
      }
   }
}
