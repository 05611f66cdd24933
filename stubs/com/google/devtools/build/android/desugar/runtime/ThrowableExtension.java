// Stand-in for the desugar runtime's ThrowableExtension (a build-tool class with no served artifact).
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
