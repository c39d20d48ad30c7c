package com.evriria.sdk.adapter;

import android.app.Activity;
import android.content.Context;

import com.evriria.sdk.EvriRiaEvent;
import com.evriria.sdk.controller.listener.EvriRiaEventListenerLocator;
import com.evriria.sdk.controller.listener.ProviderListener;
import com.evriria.sdk.utils.EvriRiaLog;
import com.evriria.sdk.utils.ReflectionUtils;

import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The request flow that the custom providers hook into. requestAd runs it on a thread of its own:
 * the partner is initialized, then loaded, then shown, each step polled until it succeeds, fails
 * or times out. An exception, a failure or a timeout terminates the partner ad and tells the
 * provider listener of the failure.
 */
public abstract class AbstractCustomProvider implements Provider {
    private static final String LOG_TAG = AbstractCustomProvider.class.getName();
    private static final long POLL_INTERVAL_MILLIS = 50;

    private final String partnerName;
    private final long loadTimeoutMillis;
    private final long initializeTimeoutMillis;
    private volatile Properties properties = new Properties();

    protected AbstractCustomProvider(String partnerName, long loadTimeoutMillis) {
        this(partnerName, loadTimeoutMillis, loadTimeoutMillis);
    }

    protected AbstractCustomProvider(String partnerName, long loadTimeoutMillis, long initializeTimeoutMillis) {
        this.partnerName = partnerName;
        this.loadTimeoutMillis = loadTimeoutMillis;
        this.initializeTimeoutMillis = initializeTimeoutMillis;
    }

    /**
     * Throws when the partner SDK's class is absent, so that the caller fails over.
     */
    protected static void checkDependency(String className) {
        if (!ReflectionUtils.canFindClass(className)) {
            throw new IllegalStateException("could not find class " + className + ".  failing over");
        }
    }

    protected void initNewInstance(Properties properties) {
        configureRequest(properties);
    }

    protected void initExistingInstance(Properties properties) {
        configureRequest(properties);
    }

    /**
     * Takes the request's properties. Subclasses extend it to reset their per-request flags.
     */
    protected void configureRequest(Properties properties) {
        this.properties = properties;
    }

    @Override
    public void requestAd() {
        final ProviderListener listener = getProviderListener();
        new Thread(new Runnable() {
            @Override
            public void run() {
                runRequest(listener);
            }
        }, partnerName + " ad request").start();
    }

    private void runRequest(ProviderListener listener) {
        listener.onProviderAttempt();
        try {
            initializePartnerAd();
            if (await(initializeTimeoutMillis, this::hasPartnerAdInitialized, this::hasPartnerAdFailedToInitialize)) {
                startPartnerLoad();
                if (await(loadTimeoutMillis, this::hasPartnerAdLoaded, this::hasPartnerAdFailedToLoad)) {
                    onEvriRiaEvent(EvriRiaEvent.AD_LOADED, null);
                    showPartnerAd();
                    if (await(loadTimeoutMillis, this::hasPartnerAdShown, this::hasPartnerAdFailedToShow)) {
                        return;
                    }
                }
            }
        } catch (Exception e) {
            EvriRiaLog.w(LOG_TAG, partnerName + " ad request failed", e);
        }
        terminatePartnerAd();
        listener.onProviderFailure();
    }

    /**
     * Starts the partner's load on the request's thread.
     */
    protected void startPartnerLoad() throws Exception {
        loadPartnerAd();
    }

    /**
     * Polls until done, failed or the timeout; true only when done.
     */
    private boolean await(long timeoutMillis, BooleanSupplier done, BooleanSupplier failed) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!failed.getAsBoolean()) {
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                EvriRiaLog.d(LOG_TAG, partnerName + " did not answer in time");
                return false;
            }
            Thread.sleep(POLL_INTERVAL_MILLIS);
        }
        return false;
    }

    /**
     * Fires the event under the request's controller id. A dismissal ends the provider's turn.
     */
    protected void onEvriRiaEvent(EvriRiaEvent event, Object data) {
        EvriRiaEventListenerLocator.fireEvent(properties.getProperty("controllerId"), event);
        if (event == EvriRiaEvent.AD_DISMISSED) {
            getProviderListener().onProviderFinished();
        }
    }

    private ProviderListener getProviderListener() {
        return (ProviderListener) properties.get("providerListener");
    }

    protected Context getContext() {
        return (Context) properties.get("context");
    }

    protected String getProperty(String name, boolean required) throws JSONException {
        Object value = properties.get(name);
        if (value == null && required) {
            throw new JSONException("properties does not contain " + name);
        }
        return value == null ? null : value.toString();
    }

    /**
     * Reads a setting held as a JSON array of strings.
     */
    protected String[] getArrayProperty(String name, boolean required) throws JSONException {
        String json = getProperty(name, required);
        if (json == null) {
            return null;
        }
        JSONArray array = new JSONArray(json);
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.isNull(i) ? null : array.getString(i);
        }
        return values;
    }

    protected boolean isDebug() {
        return "true".equals(properties.get("debug"));
    }

    protected boolean isVcEnabled() {
        return "true".equals(properties.get("vcEnabled"));
    }

    protected boolean isMyActivity(Activity activity) {
        return activity == getContext();
    }

    protected abstract void initializePartnerAd() throws JSONException;

    protected abstract boolean hasPartnerAdInitialized();

    protected abstract boolean hasPartnerAdFailedToInitialize();

    protected abstract void loadPartnerAd();

    protected abstract boolean hasPartnerAdLoaded();

    protected abstract boolean hasPartnerAdFailedToLoad();

    protected abstract void showPartnerAd();

    /**
     * A partner whose show gives no answer counts as shown.
     */
    protected boolean hasPartnerAdShown() {
        return true;
    }

    protected boolean hasPartnerAdFailedToShow() {
        return false;
    }

    protected abstract void terminatePartnerAd();
}
