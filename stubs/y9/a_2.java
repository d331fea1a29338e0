// Stand-in for Firebase Crashlytics' AnalyticsEventLogger (obfuscated y9.a_2).
package y9;

public interface a_2 {
}
