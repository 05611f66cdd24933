/*
 * Reads the theme's type number from the theme's own resources once, at construction, and draws
 * each element from the theme unless a custom drawable is given. A tint colour comes back only for
 * elements whose names start with the incoming or outgoing bubble prefix, and only when the custom
 * theme holds that bubble's colour.
 */
package com.selrorex.onemms.theme.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A theme that draws every element itself; only the bubbles take the user's custom colours.
 */
public class RichTheme extends AppTheme {
    private final int mType;

    public RichTheme(Context context, String formatPkg) {
        super(context, formatPkg);
        // With no resources the type is 0, the same value passed as the lookup's last argument.
        mType = mResources == null ? 0 : ThemeUtils.getIntFromRes(mResources,
                getElementWithPrefix("onemmstheme_type"), mPkgName, 0);
    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    protected Drawable getDrawableImpl(String element, Drawable customDrawable) {
        return customDrawable != null ? customDrawable : loadDrawable(element, true);
    }

    @Override
    protected int getTintedElementColor(String element) {
        // A prefix match covers every variant of a bubble element, so any name starting with the
        // in-bubble prefix takes the in-bubble colour; any other element gets 0.
        String colorElement = null;
        if (element.startsWith("onemmstheme_conv_in_bubble")) {
            colorElement = "onemmstheme_conv_in_bubble_color";
        } else if (element.startsWith("onemmstheme_conv_out_bubble")) {
            colorElement = "onemmstheme_conv_out_bubble_color";
        }
        if (colorElement != null && mCustomTheme.hasElement(colorElement)) {
            return mCustomTheme.getColor(colorElement);
        }
        return 0;
    }

    @Override
    protected boolean loadThemeImpl() {
        return true;
    }

    @Override
    protected void releaseImpl() {
    }
}
