// Stand-in for Firebase Crashlytics' MiddleOutStrategy
// (com.google.firebase.crashlytics.internal.stacktrace): keeps the first and last halves of a stack
// trace of more than maximum elements.
package com.google.firebase.crashlytics.internal.stacktrace;

import trim.StackTraceTrimmer;

public final class MiddleOutStrategy implements StackTraceTrimmer {
    private final int maximum;

    public MiddleOutStrategy(int maximum) {
        this.maximum = maximum;
    }

    @Override
    public final StackTraceElement[] trim(StackTraceElement[] stackTrace) {
        if (stackTrace.length <= maximum) {
            return stackTrace;
        }
        int front = maximum / 2;
        int back = maximum - front;
        StackTraceElement[] trimmed = new StackTraceElement[maximum];
        System.arraycopy(stackTrace, 0, trimmed, 0, front);
        System.arraycopy(stackTrace, stackTrace.length - back, trimmed, front, back);
        return trimmed;
    }
}
