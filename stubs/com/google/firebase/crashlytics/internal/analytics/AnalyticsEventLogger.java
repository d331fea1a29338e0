// Stand-in for Firebase Crashlytics' AnalyticsEventLogger
// (com.google.firebase.crashlytics.internal.analytics).
package com.google.firebase.crashlytics.internal.analytics;

public interface AnalyticsEventLogger {
}
