/*
 * Feeds a ViewPager with the popup's messages, one themed TextView per item.
 * setConversationReadData replaces the list by reference without copying it. Because
 * getItemPosition returns POSITION_NONE, every page is rebuilt whenever notifyDataSetChanged runs.
 */
package com.selrorex.onemms.ui.conversation;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrorex.onemms.code.R;
import com.selrorex.onemms.datamodel.data.ConversationReadListData;
import com.selrorex.onemms.theme.data.ThemeManager;

import java.util.ArrayList;

/**
 * The popup's pages: one received message each, from the list the popup keeps.
 */
public class ConversationPopViewPagerAdapter extends PagerAdapter {
    private final Context mContext;
    private ArrayList<ConversationReadListData> mReadData = new ArrayList<ConversationReadListData>();

    public ConversationPopViewPagerAdapter(Context context) {
        mContext = context;
    }

    public void setConversationReadData(ArrayList<ConversationReadListData> readData) {
        mReadData = readData;
    }

    @Override
    public int getCount() {
        return mReadData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = (TextView) LayoutInflater.from(mContext).inflate(R.layout.conversation_pop_page, container, false);
        page.setText(mReadData.get(position).getText());
        int textColor = ThemeManager.get().getColor("onemmstheme_popup_text_color");
        // 0 is treated as no theme colour, so the layout's colour stays.
        if (textColor != 0) {
            page.setTextColor(textColor);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Pages move when a message is added in front, so every page is made again. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void onDestroy() {
        // Leaves an empty list, so getCount returns 0 after the popup closes.
        mReadData = new ArrayList<ConversationReadListData>();
    }
}
