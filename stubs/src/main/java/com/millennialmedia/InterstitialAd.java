// Stand-in for the Millennial Media SDK, not its code. load fails for an empty placement id and
// loads otherwise; show reports onShown, then, as no user is there, onClosed, and throws
// MMException when nothing is loaded. Callbacks come on the main thread.
package com.millennialmedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final String placementId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InterstitialListener listener;
    private volatile boolean loaded;

    private InterstitialAd(String placementId) {
        this.placementId = placementId;
    }

    public static InterstitialAd createInstance(String placementId) throws MMException {
        return new InterstitialAd(placementId);
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void load(Context context, InterstitialAdMetadata metadata) {
        mainHandler.post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                listener.onLoadFailed(this, new InterstitialErrorStatus("placement id is empty"));
            } else {
                loaded = true;
                listener.onLoaded(this);
            }
        });
    }

    public void show(Context context) throws MMException {
        if (!loaded) {
            throw new MMException("no interstitial ad is loaded");
        }
        loaded = false;
        mainHandler.post(() -> {
            listener.onShown(this);
            listener.onClosed(this);
        });
    }

    public static class InterstitialAdMetadata {
        /** Every orientation is served: the stand-in ignores them. */
        public InterstitialAdMetadata setSupportedOrientations(String supportedOrientations) {
            return this;
        }
    }

    public static class InterstitialErrorStatus extends ErrorStatus {
        InterstitialErrorStatus(String description) {
            super(description);
        }
    }

    public interface InterstitialListener {
        void onLoaded(InterstitialAd ad);

        void onLoadFailed(InterstitialAd ad, InterstitialErrorStatus status);

        void onShown(InterstitialAd ad);

        void onShowFailed(InterstitialAd ad, InterstitialErrorStatus status);

        void onClosed(InterstitialAd ad);

        void onClicked(InterstitialAd ad);

        void onExpired(InterstitialAd ad);

        void onAdLeftApplication(InterstitialAd ad);
    }
}
