// Stand-in for Firebase Crashlytics' BreadcrumbHandler
// (com.google.firebase.crashlytics.internal.breadcrumbs).
package com.google.firebase.crashlytics.internal.breadcrumbs;

public interface BreadcrumbHandler {
}
