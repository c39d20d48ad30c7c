package com.evriria.sdk.adapter.asadmob;

import android.app.Activity;
import android.provider.Settings;

import com.evriria.sdk.EvriRiaEvent;
import com.evriria.sdk.adapter.AbstractCustomInterstitialProvider;
import com.evriria.sdk.utils.EvriRiaLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import org.json.JSONException;

/**
 * Serves AdMob interstitials through one shared instance. Load results are kept in two flags that
 * the base flow polls.
 */
public class ASAdMobInterstitialProvider extends AbstractCustomInterstitialProvider  {
    private static final String LOG_TAG = ASAdMobInterstitialProvider.class.getName();

    private static ASAdMobInterstitialProvider instance = null;
    private static Object monitor = new Object();

    private boolean adLoaded = false;
    private boolean adFailedToLoad = false;
    private InterstitialAd interstitialAd = null;

    /**
     * Creates the shared provider on the first call and reconfigures it on later calls, under a
     * lock.
     */
    public static ASAdMobInterstitialProvider getInstance(Properties properties) throws JSONException {
        checkDependency("com.google.android.gms.ads.InterstitialAd");

        synchronized(monitor) {
            if(instance == null) {
                instance = new ASAdMobInterstitialProvider();
                instance.initNewInstance(properties);
            } else {
                instance.initExistingInstance(properties);
            }
        }
        return instance;
    }

    private ASAdMobInterstitialProvider() {
        super("AdMob", 6000);
    }

    @Override
    protected void configureRequest(Properties properties) {
        super.configureRequest(properties);

        // Both flags are reset per request so a result from the previous request is not reported
        // for this one.
        adFailedToLoad = false;
        adLoaded = false;
    }

    @Override
    protected void initializePartnerAd() throws JSONException {
        // An Activity is required because load and show cast the context to post work to the UI
        // thread.
        if(!(getContext() instanceof Activity)) {
            throw new IllegalArgumentException("Context is not of type Activity.  Failing over.");
        }
    }

    @Override
    protected boolean hasPartnerAdInitialized() {
        // nothing to do during initialization in this case
        return true;
    }

    @Override
    protected boolean hasPartnerAdFailedToInitialize() {
        // nothing to do during initialization, so it can't fail
        return false;
    }

    @Override
    protected void loadPartnerAd() {
        // the MD5 of the Android ID is used as the test device id in debug mode
        final String testDeviceIdMD5;
        final String adUnitID;
        // If either value throws, the load is marked failed and no ad is created.
        try {
            // The ID is computed even outside debug mode, so a failure here also fails the load.
            testDeviceIdMD5 = makeUpperCaseMD5AndroidId();
            adUnitID = getProperty("AdMobAdUnitID", true);
        } catch(Exception e) {
            adFailedToLoad = true;
            return;
        }

        interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdUnitId(adUnitID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                onEvriRiaEvent(EvriRiaEvent.AD_DISMISSED, null);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                String errorReason;
                switch(errorCode) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        errorReason = "Internal error";
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        errorReason = "Invalid request";
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        errorReason = "Network error";
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        errorReason = "No fill";
                        break;
                    default:
                        errorReason = "Unknown";
                }
                EvriRiaLog.d(LOG_TAG, "Failed to receive ad: " + errorReason);
                // Only the flag is set; the failure surfaces when hasPartnerAdFailedToLoad is next
                // polled.
                adFailedToLoad = true;
            }

            @Override
            public void onAdLeftApplication() {
                // This event indicates that some action taken by the user caused them to leave our app.
                // We aren't informed of whenever the user returns to the app after this, so we can't
                // do anything other than report the click.
                onEvriRiaEvent(EvriRiaEvent.AD_CLICKED, null);
            }

            @Override
            public void onAdOpened() {
                // The impression is counted when the ad opens, not when it loads.
                onEvriRiaEvent(EvriRiaEvent.AD_IMPRESSION, null);
            }

            @Override
            public void onAdLoaded() {
                // Set from the listener thread and read by polling through hasPartnerAdLoaded.
                adLoaded = true;
            }
        });

        final AdRequest adRequest;
        if(isDebug()) {
            adRequest = new AdRequest.Builder()
                    .addTestDevice(testDeviceIdMD5)
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        // load the ad on the ui thread
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd(adRequest);
            }
        });
    }

    @Override
    protected boolean hasPartnerAdLoaded() {
        return adLoaded;
    }

    @Override
    protected boolean hasPartnerAdFailedToLoad() {
        return adFailedToLoad;
    }

    @Override
    protected void showPartnerAd() {
        // After terminatePartnerAd clears the ad, show does nothing until the next load.
        if(interstitialAd != null) {
            // show the ad on the ui thread
            ((Activity)getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interstitialAd.show();
                }
            });
        }
    }

    @Override
    protected void terminatePartnerAd() {
        interstitialAd = null;
    }

    /**
     * Any exception thrown here, such as a null Android ID, is caught by loadPartnerAd and marks
     * the load failed.
     */
    protected String makeUpperCaseMD5AndroidId() {
        // get an upper-case hexadecimal MD5 checksum string from the android ID, used as the
        // AdMob test device ID
        String androidId = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is part of the standard Java library, so this shouldn't happen
            e.printStackTrace();
        }
        digest.reset();
        digest.update(androidId.getBytes());
        byte[] messageDigest = digest.digest();
        // Signum 1 keeps the value non-negative even when the first byte has its high bit set, and
        // the padding keeps leading zeros. For example, digest bytes 0x0B 0xCD ... give "0BCD...".
        BigInteger bigInt = new BigInteger(1, messageDigest);
        return String.format("%032X", bigInt);
    }

}
