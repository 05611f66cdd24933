package com.selrorex.onemms.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * An interface representing a view pager page that creates and destroys its view.
 */
public interface PagerViewHolder extends PersistentInstanceState {
    /**
     * Creates the page view for container; destroyView tears it down.
     */
    View getView(ViewGroup container);
    View destroyView();
}
