// Stand-in for Firebase Crashlytics' BreadcrumbSource (obfuscated app.crash.b_2): c = register a
// breadcrumb handler.
package app.crash;

public interface b_2 {
    void c(a_2 breadcrumbHandler);
}
