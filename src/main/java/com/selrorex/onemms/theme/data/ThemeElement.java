/*
 * Three public constant arrays with one entry each: a theme package prefix and two element names,
 * one for a theme's name and one for its preview.
 */
package com.selrorex.onemms.theme.data;

public class ThemeElement {
    public static final String[] PKG_PREFIX_LIST;
    public static final String[] NAME_LIST;
    public static final String[] PREVIEW_LIST;

    static {
        PKG_PREFIX_LIST = new String[] {
                "com.selrorex.onemms.theme",
        };

        NAME_LIST = new String[] {
                "onemmstheme_name",
        };

        PREVIEW_LIST = new String[] {
                "onemmstheme_preview",
        };

    }
}
