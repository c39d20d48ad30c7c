// Stand-in for the Google Mobile Ads SDK, not its code: the banner size the adapters ask for.
package com.google.android.gms.ads;

public final class AdSize {
    /** Full screen width, height by screen height. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
