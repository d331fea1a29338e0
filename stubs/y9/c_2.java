// Stand-in for Firebase Crashlytics' UnavailableAnalyticsEventLogger (obfuscated y9.c_2): logs nothing.
package y9;

public final class c_2 implements a_2 {
}
