/*
 * Base for interstitials, which go through the full flow of initialize, load and then show.
 */
package com.evriria.sdk.adapter;

/**
 * An interstitial: shown once loaded, through showPartnerAd.
 */
public abstract class AbstractCustomInterstitialProvider extends AbstractCustomProvider {

    /**
     * The load timeout also serves as the initialization timeout.
     */
    protected AbstractCustomInterstitialProvider(String partnerName, long loadTimeoutMillis) {
        super(partnerName, loadTimeoutMillis);
    }

    protected AbstractCustomInterstitialProvider(String partnerName, long loadTimeoutMillis, long initializeTimeoutMillis) {
        super(partnerName, loadTimeoutMillis, initializeTimeoutMillis);
    }
}
