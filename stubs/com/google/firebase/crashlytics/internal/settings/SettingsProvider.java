// Stand-in for Firebase Crashlytics' SettingsProvider
// (com.google.firebase.crashlytics.internal.settings).
package com.google.firebase.crashlytics.internal.settings;

public class SettingsProvider {
}
