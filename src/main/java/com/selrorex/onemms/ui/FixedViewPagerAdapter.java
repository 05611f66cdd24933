package com.selrorex.onemms.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager over a fixed set of page holders.
 */
public class FixedViewPagerAdapter<T extends PagerViewHolder> extends PagerAdapter {
    private final T[] mViewHolders;

    public FixedViewPagerAdapter(T[] viewHolders) {
        mViewHolders = viewHolders;
    }

    /**
     * The holder at the position; rtlAware is for right-to-left layouts, which this pager leaves
     * in their given order.
     */
    public T getViewHolder(int position, boolean rtlAware) {
        return mViewHolders[position];
    }

    @Override
    public int getCount() {
        return mViewHolders.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewHolders[position].getView(container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mViewHolders[position].destroyView());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
