/*
 * Pager adapter over a fixed set of holders, where each page's tab title comes from its own
 * holder.
 */
package com.selrorex.onemms.ui;

import com.selrorex.onemms.Factory;

public class CustomHeaderViewPagerAdapter extends FixedViewPagerAdapter<CustomHeaderPagerViewHolder> {

    public CustomHeaderViewPagerAdapter(CustomHeaderPagerViewHolder[] viewHolders) {
        super(viewHolders);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The holder gets the application context from Factory, not an activity context.
        return getViewHolder(position, false).getPageTitle(Factory.get().getApplicationContext());
    }

}
