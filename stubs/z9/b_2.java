// Stand-in for Firebase Crashlytics' BreadcrumbSource (obfuscated z9.b_2).
package z9;

public interface b_2 {
}
