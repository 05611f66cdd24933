/*
 * Shared holder of theme colors and selection drawables for the conversation list. The single
 * instance is built lazily by get(). Its constructor loads every value through onApplyTheme and
 * then registers itself as a host with ThemeManager, so the manager can call onApplyTheme to
 * refresh the cached fields. Callers only read the cached values through the getters.
 */
package com.selrorex.onemms.ui;

import android.graphics.drawable.Drawable;

import com.selrorex.onemms.theme.data.ThemeManager;
import com.selrorex.onemms.theme.data.ThemeUtils;

public class ConversationListDrawables implements ThemeManager.ThemeHost {
    private int mListItemReadColor;
    private int mListItemUnreadColor;
    private int mListItemTitleColor;
    private int mListItemTitleUnreadColor;
    private int mListItemSubColor;
    private int mListItemErrorColor;
    private int mThemeColor;

    private Drawable mListItemSelectChecked;
    private Drawable mListItemSelectUncheck;

    private static ConversationListDrawables sInstance;
    /**
     * The instance is created on the first call without any locking, so every later call returns
     * that same object.
     */
    public static ConversationListDrawables get() {
        if (sInstance == null)
            sInstance = new ConversationListDrawables();
        return sInstance;
    }
    private ConversationListDrawables() {
        // Values are loaded before registering, so the getters return themed values even before
        // any theme change arrives.
        onApplyTheme();
        ThemeManager.get().attachHost(this);
    }

    @Override
    public void onApplyTheme() {
        mThemeColor = ThemeManager.get().getColor("onemmstheme_primary_color");

        mListItemTitleColor = ThemeManager.get().getColor(
                "onemmstheme_conv_list_title_text_color");
        // Unread colors are not read from the theme but derived from the matching read color with
        // fixed arguments 200 and 255, so they follow whatever base color the theme supplies.
        mListItemTitleUnreadColor = ThemeUtils.blendColorByShadow(mListItemTitleColor, 200, 255);
        mListItemReadColor = ThemeManager.get().getColor(
                "onemmstheme_conv_list_text_color");
        mListItemUnreadColor = ThemeUtils.blendColorByShadow(mListItemReadColor, 200, 255);
        mListItemSubColor = ThemeManager.get().getColor(
                "onemmstheme_conv_list_sub_text_color");
        mListItemErrorColor = ThemeManager.get().getColor("onemmstheme_error_hint_color");

        mListItemSelectChecked = ThemeManager.get().getDrawable(
                "onemmstheme_list_item_select_checked");
        mListItemSelectUncheck = ThemeManager.get().getDrawable(
                "onemmstheme_list_item_select_uncheck");
    }

    public int getThemeColor() {
        return mThemeColor;
    }

    /**
     * Returns one of the two cached Drawable objects, so every caller receives the same instance
     * for a given state.
     */
    public Drawable getListItemSelectDrawable(boolean isSelect) {
        return isSelect ? mListItemSelectChecked : mListItemSelectUncheck;
    }
}
