/*
 * Stand-in: the agent's LogInstrumentation is in no served jar. Only the calls the project makes,
 * each handed on to android.util.Log.
 */
package com.newrelic.agent.android.instrumentation;

import android.util.Log;

public final class LogInstrumentation {
    private LogInstrumentation() {
    }

    public static int d(final String tag, final String message) {
        return Log.d(tag, message);
    }

    public static int d(final String tag, final String message, final Throwable throwable) {
        return Log.d(tag, message, throwable);
    }

    public static int w(final String tag, final String message, final Throwable throwable) {
        return Log.w(tag, message, throwable);
    }

    public static int e(final String tag, final String message) {
        return Log.e(tag, message);
    }
}
