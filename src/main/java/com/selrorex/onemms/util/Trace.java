package com.selrorex.onemms.util;

import android.util.Log;

/**
 * Trace utilities; the underlying trace implementation is a no-op.
 */
public final class Trace {
    private static final AbstractTrace sTrace;

    static {
        // TraceShim's methods are empty, so the only visible effect of a section is the verbose
        // log line.
        sTrace = new TraceShim();
    }

    /**
     * Write a trace message to indicate that a given section of code has begun.
     */
    public static void beginSection(final String sectionName) {
        // Logs before the section begins, while endSection logs after it ends, so the log lines
        // bracket the traced work.
        if (LogUtil.isLoggable("Bugle_Trace", Log.VERBOSE)) {
            LogUtil.v("Bugle_Trace", "beginSection() " + sectionName);
        }
        sTrace.beginSection(sectionName);
    }

    /**
     * Writes a trace message to indicate that a given section of code has ended.
     */
    public static void endSection() {
        // endSection takes no name, so the log shows only that a section ended, not which one.
        sTrace.endSection();
        if (LogUtil.isLoggable("Bugle_Trace", Log.VERBOSE)) {
            LogUtil.v("Bugle_Trace", "endSection()");
        }
    }

    private abstract static class AbstractTrace {
        abstract void beginSection(String sectionName);

        abstract void endSection();
    }

    private static final class TraceShim extends AbstractTrace {

        private TraceShim() {
        }

        @Override
        void beginSection(final String sectionName) {
        }

        @Override
        void endSection() {
        }

    }
}
