package trim;

import com.google.firebase.crashlytics.internal.stacktrace.MiddleOutStrategy;

/**
 * Wrapper around one or more {@link StackTraceTrimmer}s.
 */
public final class CompositeStackTraceTrimmer implements StackTraceTrimmer {

    public final StackTraceTrimmer[] trimmers;

    public final MiddleOutStrategy middleOut;

    public CompositeStackTraceTrimmer(StackTraceTrimmer... trimmers) {
        this.trimmers = trimmers;
        middleOut = new MiddleOutStrategy(1024);
    }

    /**
     * Trims the provided stack trace to 1024 elements, either if that stack trace is longer than
     * 1024 elements or a {@link StackTraceTrimmer} returns longer than this.
     *
     * @param stackTrace to trim.
     * @return the trimmed stack trace or the input if it has no more than 1024
     * elements.
     */
    @Override public final StackTraceElement[] trim(StackTraceElement[] stackTrace) {
        // Traces of at most 1024 elements are returned unchanged, and no trimmer runs.
        if (stackTrace.length <= 1024) {
            return stackTrace;
        }

        StackTraceElement[] trimmedStackTrace = stackTrace;

        // Trimmers run in array order, and the loop stops at the first result of at most 1024
        // elements.
        for (StackTraceTrimmer trimmer : trimmers) {
            if (trimmedStackTrace.length <= 1024) {
                break;
            }

            trimmedStackTrace = trimmer.trim(stackTrace);
        }

        // The middle-out strategy trims the result when no trimmer got it under the limit. This
        // includes an empty trimmers array.
        if (trimmedStackTrace.length > 1024) {
            return middleOut.trim(trimmedStackTrace);
        }

        return trimmedStackTrace;
    }
}
