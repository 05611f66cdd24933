/*
 * Static guards that throw AssertionError with a fixed message when a condition is false, a value
 * is null, or a value that should be null is not.
 */
package com.selrorex.onemms.util;

/**
 * Checks that fail with an AssertionError.
 */
public class Assert {
    public static void isTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError("Expected condition to be true");
        }
    }

    public static void notNull(Object object) {
        if (object == null) {
            throw new AssertionError("Expected value to be non-null");
        }
    }

    public static void isNull(Object object) {
        if (object != null) {
            throw new AssertionError("Expected value to be null");
        }
    }
}
