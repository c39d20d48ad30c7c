package com.evriria.sdk.adapter;

import android.view.ViewGroup;

import java.util.Properties;

/**
 * A banner loads into the request's view group, which shows it: it has no initialization to wait
 * on and no show step.
 */
public abstract class AbstractCustomBannerProvider extends AbstractCustomProvider {
    protected ViewGroup viewGroup;

    protected AbstractCustomBannerProvider(String partnerName, long loadTimeoutMillis) {
        super(partnerName, loadTimeoutMillis);
    }

    @Override
    protected void configureRequest(Properties properties) {
        super.configureRequest(properties);
        viewGroup = (ViewGroup) properties.get("viewGroup");
    }

    @Override
    protected boolean hasPartnerAdInitialized() {
        return true;
    }

    @Override
    protected boolean hasPartnerAdFailedToInitialize() {
        return false;
    }

    @Override
    protected void showPartnerAd() {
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
