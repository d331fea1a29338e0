// Stand-in for Firebase Crashlytics' CrashlyticsCore (com.google.firebase.crashlytics.internal.common):
// l = the executor its settings fetch runs on.
package com.google.firebase.crashlytics.internal.common;

import java.util.concurrent.Executor;

public class CrashlyticsCore {
    public final Executor l = Runnable::run;
}
