/*
 * Pager view holder that can also supply its own page title.
 */
package com.selrorex.onemms.ui;

import android.content.Context;

public interface CustomHeaderPagerViewHolder extends PagerViewHolder {
    public CharSequence getPageTitle(Context context);
}
