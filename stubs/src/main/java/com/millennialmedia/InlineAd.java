// Stand-in for the Millennial Media SDK, not its code. request fails for an empty placement id;
// otherwise it puts an ad view of the asked AdSize (in dp) into the view group and succeeds. abort
// takes the ad view out again. Callbacks come on the main thread.
package com.millennialmedia;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class InlineAd {
    private final String placementId;
    private final ViewGroup viewGroup;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InlineListener listener;
    private View adView;

    private InlineAd(String placementId, ViewGroup viewGroup) {
        this.placementId = placementId;
        this.viewGroup = viewGroup;
    }

    /**
     * This stub checks only for a view group, and it does not check whether MMSDK was initialized
     * first, as the Millennial Media SDK requires before it will create an ad.
     */
    public static InlineAd createInstance(String placementId, ViewGroup viewGroup) throws MMException {
        if (viewGroup == null) {
            throw new MMException("an inline ad needs a view group");
        }
        return new InlineAd(placementId, viewGroup);
    }

    public void setListener(InlineListener listener) {
        this.listener = listener;
    }

    /**
     * The empty body means this stub never refreshes the ad, while the Millennial Media SDK
     * requests a new inline ad on the given interval.
     */
    public void setRefreshInterval(int refreshIntervalMillis) {
    }

    public void request(final InlineAdMetadata metadata) {
        mainHandler.post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                listener.onRequestFailed(this, new InlineErrorStatus("placement id is empty"));
                return;
            }
            float density = viewGroup.getResources().getDisplayMetrics().density;
            AdSize size = metadata.adSize;
            adView = new View(viewGroup.getContext());
            viewGroup.addView(adView, new ViewGroup.LayoutParams(
                    size.width < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(size.width * density),
                    Math.round(size.height * density)));
            listener.onRequestSucceeded(this);
        });
    }

    public void abort(final InlineAbortListener abortListener) {
        mainHandler.post(() -> {
            viewGroup.removeView(adView);
            abortListener.onAborted(this);
        });
    }

    /** Sizes in dp; a negative width fills the view group's width. */
    public static class AdSize {
        public static final AdSize BANNER = new AdSize(320, 50);
        public static final AdSize FULL_BANNER = new AdSize(468, 60);
        public static final AdSize LARGE_BANNER = new AdSize(320, 100);
        public static final AdSize LEADERBOARD = new AdSize(728, 90);
        public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
        public static final AdSize SMART_BANNER = new AdSize(-1, 50);

        final int width;
        final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class InlineAdMetadata {
        AdSize adSize = AdSize.SMART_BANNER;

        public InlineAdMetadata setAdSize(AdSize adSize) {
            this.adSize = adSize;
            return this;
        }

        /** Every orientation is served: the stand-in ignores them. */
        public InlineAdMetadata setSupportedOrientations(String supportedOrientations) {
            return this;
        }
    }

    public static class InlineErrorStatus extends ErrorStatus {
        InlineErrorStatus(String description) {
            super(description);
        }
    }

    public interface InlineListener {
        void onRequestSucceeded(InlineAd ad);

        void onRequestFailed(InlineAd ad, InlineErrorStatus status);

        void onClicked(InlineAd ad);

        void onResize(InlineAd ad, int width, int height);

        void onResized(InlineAd ad, int width, int height, boolean toOriginalSize);

        void onExpanded(InlineAd ad);

        void onCollapsed(InlineAd ad);

        void onAdLeftApplication(InlineAd ad);
    }

    public interface InlineAbortListener {
        void onAborted(InlineAd ad);

        void onAbortFailed(InlineAd ad);
    }
}
