package com.evriria.sdk.adapter;

/**
 * An interstitial is shown once loaded. A partner whose show gives no answer counts as shown.
 */
public abstract class AbstractCustomInterstitialProvider extends AbstractCustomProvider {

    protected AbstractCustomInterstitialProvider(String partnerName, long loadTimeoutMillis) {
        super(partnerName, loadTimeoutMillis);
    }

    protected AbstractCustomInterstitialProvider(String partnerName, long loadTimeoutMillis, long initializeTimeoutMillis) {
        super(partnerName, loadTimeoutMillis, initializeTimeoutMillis);
    }

    @Override
    protected boolean hasPartnerAdShown() {
        return true;
    }

    @Override
    protected boolean hasPartnerAdFailedToShow() {
        return false;
    }
}
