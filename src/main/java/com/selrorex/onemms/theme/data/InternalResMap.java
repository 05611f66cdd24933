package com.selrorex.onemms.theme.data;

import com.selrorex.onemms.code.R;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * The drawables an internal theme brings itself: element name to the app's "<prefix>_<element>"
 * drawable id.
 */
class InternalResMap extends HashMap<String, Integer> {

    InternalResMap(String prefix) {
        String start = prefix + "_onemmstheme_";
        for (Field field : R.drawable.class.getFields()) {
            if (field.getName().startsWith(start)) {
                try {
                    put(field.getName().substring(prefix.length() + 1), field.getInt(null));
                } catch (IllegalAccessException e) {
                    // Public constants are always readable.
                }
            }
        }
    }
}
