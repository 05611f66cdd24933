/*
 * Singleton, lazily created through a nested holder class, whose onShow sends the given name as a
 * screen view to the app's tracker through TrackerHelper.
 */
package com.selrorex.onemms.ui;

import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.util.tracker.TrackerHelper;

public class LogView {

    private LogView() {
    }

    public static LogView getInstance() {
        return LogViewImpl.INSTANCE;
    }

    private static final class LogViewImpl {
        private static final LogView INSTANCE = new LogView();

        private LogViewImpl() {
        }
    }

    public void onShow(String name) {
        TrackerHelper.sendScreenView(BugleApplication.getAppContext().getTracker(), name);
    }

}
