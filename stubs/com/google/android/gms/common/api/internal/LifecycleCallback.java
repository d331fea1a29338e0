// Stand-in for Play services' LifecycleCallback
// (com.google.android.gms.common.api.internal.LifecycleCallback): getFragment only.
package com.google.android.gms.common.api.internal;

import android.app.Activity;

public class LifecycleCallback {
    public static e6.g_2 getFragment(Activity activity) {
        return new e6.g_2(activity);
    }
}
