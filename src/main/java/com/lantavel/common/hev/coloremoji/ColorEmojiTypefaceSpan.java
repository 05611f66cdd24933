/*
 * Sets the stored typeface on the paint both when text is measured and when it is drawn, so the
 * spanned emoji are laid out with the same font metrics they are drawn with.
 */
package com.lantavel.common.hev.coloremoji;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the spanned emoji with the colour emoji font.
 */
public class ColorEmojiTypefaceSpan extends MetricAffectingSpan {
    private final Typeface mTypeface;

    public ColorEmojiTypefaceSpan(Typeface typeface) {
        mTypeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(mTypeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(mTypeface);
    }
}
