// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): events are
// dropped, nothing is kept or sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /**
     * The context is ignored here; the SDK uses it to set up measurement.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** The event is dropped. */
    public final void logEvent(String name, Bundle params) {
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_BRAND = "item_brand";
        public static final String ITEM_VARIANT = "item_variant";
        public static final String VALUE = "value";
        public static final String SUCCESS = "success";
    }

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
        public static final String SIGN_UP = "sign_up";
        public static final String PURCHASE = "purchase";
        public static final String SEARCH = "search";
    }
}
