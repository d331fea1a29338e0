// Stand-in for Firebase Crashlytics' UnavailableAnalyticsEventLogger
// (com.google.firebase.crashlytics.internal.analytics): logs nothing.
package com.google.firebase.crashlytics.internal.analytics;

public final class UnavailableAnalyticsEventLogger implements AnalyticsEventLogger {
}
