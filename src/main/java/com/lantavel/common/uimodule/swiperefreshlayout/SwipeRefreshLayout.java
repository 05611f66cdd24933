/*
 * Wraps the support layout so that each refresh reports the owner's refresh mode to a listener
 * that takes an int.
 */
package com.lantavel.common.uimodule.swiperefreshlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support pull-to-refresh layout, whose listener also hears the refresh mode the owner set.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {
    public interface OnRefreshListener {
        void onRefresh(int type);
    }

    private int mRefreshMode;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes colour resource ids, not colour values.
     */
    public void setColorScheme(int... colorResIds) {
        setColorSchemeResources(colorResIds);
    }

    public void setRefreshMode(int refreshMode) {
        mRefreshMode = refreshMode;
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // mRefreshMode is read when the refresh happens, so a setRefreshMode call made
                // after this listener is set still reaches it.
                listener.onRefresh(mRefreshMode);
            }
        });
    }
}
