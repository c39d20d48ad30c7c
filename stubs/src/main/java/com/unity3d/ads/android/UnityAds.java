// Stand-in for the Unity Ads SDK, not its code. init with a game id fetches (onFetchCompleted),
// with an empty one fails (onFetchFailed); canShow is true after a fetch while nothing shows; show
// plays the ad of the set zone to its end, not skipped, then hides it. Callbacks come on the main
// thread.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static volatile IUnityAdsListener listener;
    private static volatile boolean fetched;
    private static volatile boolean showing;
    private static volatile String zoneId = "defaultZone";

    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        UnityAds.listener = listener;
        fetched = false;
        final boolean fetch = gameId != null && !gameId.isEmpty();
        mainHandler.post(() -> {
            fetched = fetch;
            if (fetch) {
                listener.onFetchCompleted();
            } else {
                listener.onFetchFailed();
            }
        });
    }

    /** The stand-in shows no screens, so the activity and test mode change nothing. */
    public static void changeActivity(Activity activity) {
    }

    public static void setTestMode(boolean testMode) {
    }

    public static void setZone(String zoneId) {
        UnityAds.zoneId = zoneId;
    }

    public static boolean canShow() {
        return fetched && !showing;
    }

    public static boolean show() {
        if (!canShow()) {
            return false;
        }
        showing = true;
        final String videoId = zoneId;
        mainHandler.post(() -> {
            listener.onShow();
            listener.onVideoStarted();
            listener.onVideoCompleted(videoId, false);
            hide();
        });
        return true;
    }

    public static void hide() {
        if (showing) {
            showing = false;
            listener.onHide();
        }
    }
}
