// Stand-in for the AdColony SDK, not its code: a rewarded (V4VC) video ad.
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {
    public AdColonyV4VCAd() {
        this(null);
    }

    public AdColonyV4VCAd(String zoneId) {
        super(zoneId, true);
    }
}
