/*
 * Thin wrapper around android.util.Log that writes debug, warn, error and info messages under one
 * fixed tag. It writes only when enabled is true, and enabled starts as false. A single instance
 * is created lazily by getInstance, and every instance shares one LogDelegate.
 */
package perf.logging;

import android.util.Log;

import java.util.Locale;

/** Performance Monitoring logger class. */
public final class PerfLogger {

  public final LogDelegate delegate;

  /**
   * Until something sets this to true, every log method returns without writing.
   */
  public boolean enabled = false;

  /**
   * volatile makes the double-checked locking in getInstance publish a fully built instance to
   * other threads.
   */
  public static volatile PerfLogger instance;

  public PerfLogger() {
    LogDelegate shared;
    // Locking on LogDelegate.class ensures that concurrent constructors create only one shared
    // delegate.
    synchronized (LogDelegate.class) {
      if (LogDelegate.instance == null) {
        LogDelegate.instance = new LogDelegate();
      }
      shared = LogDelegate.instance;
    }
    this.delegate = shared;
  }

  /** Singleton getter. */
  public static PerfLogger getInstance() {
    if (instance == null) {
      synchronized (PerfLogger.class) {
        if (instance == null) {
          instance = new PerfLogger();
        }
      }
    }
    return instance;
  }

  // DEBUG
  public final void debug(String msg) {
    if (enabled) {
      Log.d("FirebasePerformance", msg);
    }
  }
  /**
   * The format runs only when enabled, so a disabled logger skips the formatting cost.
   * Locale.ENGLISH keeps numbers the same on any device locale.
   */
  public final void debugFormatted(String fmt, Object... params) {
    if (enabled) {
      Log.d("FirebasePerformance", String.format(Locale.ENGLISH, fmt, params));
    }
  }

  // WARN
  public final void warn(String msg) {
    if (enabled) {
      Log.w("FirebasePerformance", msg);
    }
  }
  public final void warnFormatted(String fmt, Object... params) {
    if (enabled) {
      Log.w("FirebasePerformance", String.format(Locale.ENGLISH, fmt, params));
    }
  }

  // ERROR
  public final void errorFormatted(String fmt, Object... params) {
    if (enabled) {
      Log.e("FirebasePerformance", String.format(Locale.ENGLISH, fmt, params));
    }
  }

  // INFO
  public final void infoFormatted(String fmt, Object... params) {
    if (enabled) {
      Log.i("FirebasePerformance", String.format(Locale.ENGLISH, fmt, params));
    }
  }
}
