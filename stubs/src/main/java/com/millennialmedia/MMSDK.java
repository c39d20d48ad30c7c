// Stand-in for the Millennial Media SDK, not its code: initializes once, on an Activity.
package com.millennialmedia;

import android.app.Activity;

public class MMSDK {
    private static volatile boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Activity activity) {
        if (initialized) {
            throw new IllegalStateException("MMSDK is already initialized");
        }
        initialized = true;
    }
}
