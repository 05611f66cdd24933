// Stand-in for Fabric (crash reporting SDK, not served): remembers the kits and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static Fabric sInstance;
    private final Kit[] mKits;

    private Fabric(Kit[] kits) {
        mKits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric(kits);
            Log.i("Fabric", "stand-in started with " + kits.length + " kit(s)");
        }
        return sInstance;
    }
}
