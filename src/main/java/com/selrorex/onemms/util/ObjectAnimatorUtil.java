package com.selrorex.onemms.util;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class ObjectAnimatorUtil {
    /**
     * Shakes the view sideways by up to the given number of dp and back to rest; 0 keeps it still.
     */
    public static ObjectAnimator aroundJitterAnimator(View view, int amplitudeDp) {
        float amplitude = amplitudeDp * view.getResources().getDisplayMetrics().density;
        PropertyValuesHolder shake = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.2f, -amplitude),
                Keyframe.ofFloat(0.4f, amplitude),
                Keyframe.ofFloat(0.6f, -amplitude),
                Keyframe.ofFloat(0.8f, amplitude),
                Keyframe.ofFloat(1f, 0f));
        return ObjectAnimator.ofPropertyValuesHolder(view, shake);
    }
}
