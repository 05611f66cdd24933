package com.selrorex.onemms.ui;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager page that creates its view once, on first use, and hands it back when destroyed.
 */
public abstract class BasePagerViewHolder implements PagerViewHolder {
    protected View mView;

    protected abstract View createView(ViewGroup container);

    @Override
    public View getView(ViewGroup container) {
        if (mView == null) {
            mView = createView(container);
        }
        return mView;
    }

    @Override
    public View destroyView() {
        View view = mView;
        mView = null;
        return view;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable restoredState) {
    }

    @Override
    public void resetState() {
    }
}
