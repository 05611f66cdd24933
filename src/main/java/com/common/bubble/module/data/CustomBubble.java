package com.common.bubble.module.data;

import android.graphics.drawable.Drawable;

/**
 * The bubble module's link to the app's theme: custom bubble settings are read and written
 * through the callback, which the current theme's custom element store implements.
 */
public class CustomBubble {

    public interface CustomBubbleCallback {
        int getInt(String element, int defVal);

        void saveElement(String[] elements, String[] values);

        void cleanElement(String[] elements);

        /** The themed drawable of an element, with its tint. */
        Drawable _getDrawable(String element);

        /** The themed colour of an element. */
        int _getColor(String element);

        /** The resource name of the element's custom drawable, or null. */
        String getDrawableName(String element);
    }
}
