package com.evriria.sdk.adapter;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.Properties;
import java.util.concurrent.FutureTask;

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

    /**
     * The banner's view joins the caller's view hierarchy, which only the UI thread may touch: the
     * load runs there while the request's thread waits for it.
     */
    @Override
    protected void startPartnerLoad() throws Exception {
        FutureTask<Void> load = new FutureTask<Void>(this::loadPartnerAd, null);
        new Handler(Looper.getMainLooper()).post(load);
        load.get();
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
}
