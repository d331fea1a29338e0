// Stand-in for Firebase Crashlytics' StackTraceTrimmingStrategy.
package trim;

public interface StackTraceTrimmer {
    StackTraceElement[] trim(StackTraceElement[] stackTrace);
}
