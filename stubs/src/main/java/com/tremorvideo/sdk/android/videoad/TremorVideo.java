// Stand-in for the Tremor Video SDK, not its code. initialize with a non-empty app id reports
// sdkInitialized; loadAd reports adReady(true) once initialized, adReady(false) before; showAd
// returns false with no ad ready, else plays the ad to its end. Callbacks come on the main thread.
package com.tremorvideo.sdk.android.videoad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TremorVideo {
    private static volatile TremorAdStateListener listener;
    private static volatile boolean initialized;
    private static volatile boolean adReady;

    public static void setAdStateListener(TremorAdStateListener adStateListener) {
        listener = adStateListener;
    }

    public static void initialize(Context context, String appId) {
        initialized = appId != null && !appId.isEmpty();
        if (initialized) {
            post(() -> listener.sdkInitialized());
        }
    }

    public static void loadAd() {
        adReady = initialized;
        final boolean ready = adReady;
        post(() -> listener.adReady(ready));
    }

    public static boolean showAd(Activity activity, int requestCode) {
        if (!adReady) {
            return false;
        }
        adReady = false;
        post(() -> {
            listener.adStart();
            listener.adImpression();
            listener.adVideoStart(0);
            listener.adVideoFirstQuartile(25);
            listener.adVideoMidPoint(50);
            listener.adVideoThirdQuartile(75);
            listener.adVideoComplete(100);
            listener.adComplete(true, 1);
        });
        return true;
    }

    public static void stop() {
        adReady = false;
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
