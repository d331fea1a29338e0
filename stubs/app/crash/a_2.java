// Stand-in for Firebase Crashlytics' BreadcrumbHandler (obfuscated app.crash.a_2).
package app.crash;

public interface a_2 {
}
