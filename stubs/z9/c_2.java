// Stand-in for Firebase Crashlytics' DisabledBreadcrumbSource (obfuscated z9.c_2): records nothing.
package z9;

public final class c_2 implements b_2 {
}
