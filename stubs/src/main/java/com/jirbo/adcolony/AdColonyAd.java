// Stand-in for the AdColony SDK, not its code. An ad is ready when its zone (without one, any
// active zone of its kind) is active. show plays a ready ad to its end, shown and not skipped,
// rewarding the V4VC listeners for a V4VC ad; an ad that is not ready does not fill. Callbacks
// come on the main thread.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

public abstract class AdColonyAd {
    private final String zoneId;
    private final boolean v4vc;
    private AdColonyAdListener listener;
    private volatile boolean noFill;
    private volatile boolean shown;

    AdColonyAd(String zoneId, boolean v4vc) {
        this.zoneId = zoneId;
        this.v4vc = v4vc;
    }

    public AdColonyAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isReady() {
        if (zoneId != null) {
            return AdColony.activeZones.contains(zoneId);
        }
        for (String zone : AdColony.activeZones) {
            if (AdColony.isZoneV4VC(zone) == v4vc) {
                return true;
            }
        }
        return false;
    }

    public void show() {
        final boolean ready = isReady();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ready) {
                listener.onAdColonyAdStarted(this);
                shown = true;
                if (v4vc) {
                    for (AdColonyV4VCListener v4vcListener : AdColony.v4vcListeners) {
                        v4vcListener.onAdColonyV4VCReward(new AdColonyV4VCReward());
                    }
                }
            } else {
                noFill = true;
            }
            listener.onAdColonyAdAttemptFinished(this);
        });
    }

    public boolean noFill() {
        return noFill;
    }

    public boolean shown() {
        return shown;
    }

    public boolean skipped() {
        return false;
    }
}
