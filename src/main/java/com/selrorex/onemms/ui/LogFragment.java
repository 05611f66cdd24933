/*
 * Singleton that forwards screen names to the app's tracker. getInstance returns one lazily
 * created instance held in a nested holder class. onStart and onContentViewShow both send the
 * given string as a screen view through TrackerHelper.
 */
package com.selrorex.onemms.ui;

import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.util.tracker.TrackerHelper;

public class LogFragment {

    private LogFragment() {
    }

    public static LogFragment getInstance() {
        return LogFragmentImpl.INSTANCE;
    }

    public void onStart(String id) {
        TrackerHelper.sendScreenView(BugleApplication.getAppContext().getTracker(), id);
    }


    public void onContentViewShow(String name) {
        TrackerHelper.sendScreenView(BugleApplication.getAppContext().getTracker(), name);
    }


    private static final class LogFragmentImpl {
        private static final LogFragment INSTANCE = new LogFragment();

        private LogFragmentImpl() {
        }
    }
}
