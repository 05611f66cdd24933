/*
 * Keeps a colour and paints it on its widget layout's swatch each time the preference's row is
 * bound. Setting the colour calls notifyChanged, so a row already shown is rebound with it.
 */
package com.selrorex.onemms.ui.appsettings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.selrorex.onemms.code.R;

/**
 * A setting that shows its colour in a swatch beside the title.
 */
public class ColorPreference extends Preference {
    /**
     * Starts as 0, fully transparent, until setBackgroundColor is called.
     */
    private int mColor;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_color_swatch);
    }

    public void setBackgroundColor(int color) {
        mColor = color;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View swatch = view.findViewById(R.id.color_preference_swatch);
        if (swatch != null) {
            swatch.setBackgroundColor(mColor);
        }
    }
}
