package com.uk.co.chrisjenx.calligraphy;

import android.content.Context;

/**
 * The fork's entry point; the wrapping itself is the served Calligraphy library's.
 */
public class CalligraphyContextWrapper {
    public static Context wrap(Context base) {
        return uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(base);
    }
}
