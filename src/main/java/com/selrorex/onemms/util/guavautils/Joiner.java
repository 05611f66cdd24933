/*
 * Builds one string from the parts with a fixed separator between them; each part goes through
 * StringBuilder.append, so a null part becomes "null".
 */
package com.selrorex.onemms.util.guavautils;

/**
 * Joins the parts' strings with a separator.
 */
public class Joiner {
    private final String mSeparator;

    private Joiner(String separator) {
        mSeparator = separator;
    }

    public static Joiner on(String separator) {
        return new Joiner(separator);
    }

    public static Joiner on(char separator) {
        return new Joiner(String.valueOf(separator));
    }

    public String join(Object[] parts) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            // The separator goes only between parts: [a, b, c] with "," gives "a,b,c", and an
            // empty array gives "".
            if (i > 0) {
                builder.append(mSeparator);
            }
            builder.append(parts[i]);
        }
        return builder.toString();
    }
}
