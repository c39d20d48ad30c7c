// Stand-in for the AdColony SDK, not its code: a video ad.
package com.jirbo.adcolony;

public class AdColonyVideoAd extends AdColonyAd {
    public AdColonyVideoAd() {
        this(null);
    }

    public AdColonyVideoAd(String zoneId) {
        super(zoneId, false);
    }
}
