/*
 * Wraps Firebase Analytics in a lazily created singleton. It turns app events into SELECT_CONTENT,
 * SIGN_UP, PURCHASE and SEARCH events with fixed parameter slots. Construction logs a one-time
 * first-run event and then clears the firstRun preference. Without a context, getInstance hands
 * out a shared no-op subclass instead of creating the singleton.
 */
package app.billing;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.filter.AppPreferences;

public class AnalyticsLogger {
    public static AnalyticsLogger instance;

    // no-op version
    public static final NoOpAnalyticsLogger noOp = new NoOpAnalyticsLogger(null);

    public FirebaseAnalytics firebaseAnalytics;

    /**
     * Every log method is overridden here, so none uses the null firebaseAnalytics.
     */
    static class NoOpAnalyticsLogger extends AnalyticsLogger {
        NoOpAnalyticsLogger(Context context) {
            super(context);
        }

        @Override
        public final void logSelectItem(int id, String name, String category) {
            // noop
        }

        @Override
        public final void logSignUp(String signUpMethod, int result) {
            // noop
        }

        @Override
        public final void logPurchase(int code, String message, String value) {
            // noop
        }

        @Override
        public final void logSearch(String value) {
            // noop
        }
    }

    public static AnalyticsLogger getInstance(Context context) {
        if (instance == null) {
            // if there is no context we cannot create a new instance
            // this call will hit the noOp instance
            if (context == null) {
                // The no-op logger is not cached, so a later call that does pass a context still
                // creates the real singleton.
                return noOp;
            }
            instance = new AnalyticsLogger(context);
        }
        return instance;
    }
    public AnalyticsLogger(Context context) {
        // A null context leaves firebaseAnalytics null; only the no-op subclass, whose overrides
        // never touch it, is created this way.
        if(context == null)
            return;

        Context appCtx = context.getApplicationContext();
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Log.d("AnalyticsUtils", "Initializing Analytics");

        // The flag is cleared right after the event is logged, so later constructions skip this
        // block.
        if (AppPreferences.getInstance(appCtx).getBooleanSetting("firstRun")) {
            Log.d("AnalyticsUtils", "Analytics firstRun");
            String SDKversion;
            String device;
            SDKversion = Integer.toString(Build.VERSION.SDK_INT);
            device = Build.MODEL;
            Bundle bundle = new Bundle();
            // Parameter slots are reused here: ITEM_BRAND carries the device model and
            // ITEM_VARIANT the SDK level, for example "33".
            bundle.putString( FirebaseAnalytics.Param.ITEM_NAME, "first run");
            bundle.putString( FirebaseAnalytics.Param.ITEM_BRAND, device );
            bundle.putString( FirebaseAnalytics.Param.ITEM_VARIANT, SDKversion );
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            AppPreferences.setBooleanSetting("firstRun", false);
        }
    }

    public void logSelectItem(int id, String name, String category) {
        Bundle bundle = new Bundle();
        // name goes into ITEM_ID, category into ITEM_NAME and the numeric id into VALUE, so
        // reports must read these slots that way.
        bundle.putString( FirebaseAnalytics.Param.ITEM_ID, name);
        bundle.putString( FirebaseAnalytics.Param.ITEM_NAME, category );
        bundle.putInt( FirebaseAnalytics.Param.VALUE, id);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void logSignUp(String signUpMethod, int result) {
        Bundle bundle = new Bundle();
        // result is sent as an int SUCCESS value, and the sign-up method goes under VALUE.
        bundle.putInt( FirebaseAnalytics.Param.SUCCESS, result );
        bundle.putString( FirebaseAnalytics.Param.VALUE, signUpMethod);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }

    public void logPurchase(int code, String message, String value) {
        Bundle bundle = new Bundle();
        // Callers here pass a billing response code, a step name such as "consumePurchase" and a
        // debug message; the code lands in ITEM_ID and the message in ITEM_VARIANT.
        bundle.putString( FirebaseAnalytics.Param.ITEM_NAME, message);
        bundle.putString( FirebaseAnalytics.Param.ITEM_VARIANT, value );
        bundle.putInt( FirebaseAnalytics.Param.ITEM_ID, code);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
    }

    public void logSearch(String value) {
        Bundle bundle = new Bundle();
        bundle.putString( FirebaseAnalytics.Param.VALUE, value);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
    }
}
