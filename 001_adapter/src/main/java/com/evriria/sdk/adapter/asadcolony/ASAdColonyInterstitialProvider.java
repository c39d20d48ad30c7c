/*
 * Adapts the AdColony SDK to the base interstitial provider's init/load/show steps, with one
 * shared instance reused across requests. initializePartnerAd binds to the calling Activity,
 * forwards its pause and resume to AdColony, and configures the SDK with the app ID and trimmed
 * zone IDs. hasPartnerAdInitialized then reports whether an active zone matches the current mode:
 * rewarded (V4VC) when isVcEnabled() is true, plain video otherwise. loadPartnerAd builds the ad
 * object for that mode on the first matching zone and attaches listeners that turn AdColony
 * callbacks into EvriRia events. Zone status is read on the UI thread through findActiveZones, and
 * the calling thread blocks until that read finishes.
 */
package com.evriria.sdk.adapter.asadcolony;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.evriria.sdk.EvriRiaEvent;
import com.evriria.sdk.adapter.AbstractCustomInterstitialProvider;
import com.evriria.sdk.utils.EvriRiaLog;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONException;

public class ASAdColonyInterstitialProvider extends AbstractCustomInterstitialProvider  {
    private static final String LOG_TAG = ASAdColonyInterstitialProvider.class.getName();

    /**
     * The shared provider; getInstance creates it on the first call and reconfigures it on later
     * calls.
     */
    private static ASAdColonyInterstitialProvider instance = null;
    /**
     * Lock held by getInstance so two threads cannot both see a null instance and create two
     * providers.
     */
    private static Object monitor = new Object();

    private AdColonyVideoAd adColonyVideoAd = null;
    private AdColonyV4VCAd adColonyV4vcAd = null;
    private AdColonyV4VCListener v4VCListener;

    /**
     * Zone IDs in configured order, which decides which zone findAvailableZone picks. Each
     * initializePartnerAd clears and refills it, so zones from an earlier request do not linger.
     */
    private List<String> zoneIdList = new ArrayList<String>();
    /**
     * Set only by initializePartnerAd; findActiveZones and showPartnerAd use it, so initialization
     * has to run before them.
     */
    private Activity adActivity = null;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Checks that the AdColony class is present before doing anything, then creates or reuses the
     * instance under the monitor.
     */
    public static ASAdColonyInterstitialProvider getInstance(Properties properties) throws JSONException {
        checkDependency("com.jirbo.adcolony.AdColony");

        synchronized(monitor) {
            if(instance == null) {
                instance = new ASAdColonyInterstitialProvider();
                instance.initNewInstance(properties);
            } else {
                instance.initExistingInstance(properties);
            }
        }
        return instance;
    }

    private ASAdColonyInterstitialProvider() {
        super("AdColony", 6000, 2000);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
    protected void initializePartnerAd() throws JSONException {
        // Activity lifecycle callbacks on Application only exist from API 14, so older devices are
        // rejected here.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            throw new IllegalArgumentException("Ad can only be shown on Android Ice Cream Sandwich or later.");
        }
        if(!(getContext() instanceof Activity)) {
            throw new IllegalArgumentException("Context is not of type Activity.  Failing over.");
        }
        adActivity = (Activity)getContext();

        // AdColony needs to receive notice whenever our activity comes into/out of focus. The
        // shared instance keeps one listener: the previous request's is replaced.
        adActivity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override
            public void onActivityStarted(Activity activity) {}
            @Override
            public void onActivityResumed(Activity activity) {
                // Only events for the activity that isMyActivity accepts reach AdColony, not every
                // activity in the application.
                if(isMyActivity(activity)) {
                    EvriRiaLog.v(LOG_TAG, "Communicating activity resumed event to partner");
                    AdColony.resume(activity);
                }
            }
            @Override
            public void onActivityPaused(Activity activity) {
                if(isMyActivity(activity)) {
                    EvriRiaLog.v(LOG_TAG, "Communicating activity paused event to partner");
                    AdColony.pause();
                }
            }
            @Override
            public void onActivityStopped(Activity activity) {}
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override
            public void onActivityDestroyed(Activity activity) {}
        };
        adActivity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);

        String appId = getProperty("AdColonyAppID", true);
        String[] zoneIdArray = getArrayProperty("AdColonyZoneIDs", true);
        // remove any leading/trailing whitespace from zone IDs
        for(int i = 0; i < zoneIdArray.length; i++) {
            // Null entries are left as null; only non-null IDs are trimmed, so a null entry does
            // not throw here.
            if(zoneIdArray[i] != null) {
                zoneIdArray[i] = zoneIdArray[i].trim();
            }
        }
        // The same trimmed array is stored here and passed to configure, so later status checks
        // use exactly the IDs AdColony was given.
        zoneIdList.clear();
        zoneIdList.addAll(Arrays.asList(zoneIdArray));
        AdColony.configure(adActivity, "version:1.0,store:google", appId, zoneIdArray);
    }

    @Override
    protected boolean hasPartnerAdInitialized() {
        // Reports true once at least one active zone matches the mode. For example, with z1 active
        // and V4VC and z2 active but not V4VC, this returns true in either mode; if only z1 is
        // active, it returns false when rewarded ads are off.
        List<String> activeZones = findActiveZones();
        boolean foundAvailableZone = false;
        for(String zoneId : activeZones) {
            // if we are looking for V4VC ads, make sure we have a V4VC zone active
            // likewise for interstitials
            if((isVcEnabled() && AdColony.isZoneV4VC(zoneId)) || (!isVcEnabled() && !AdColony.isZoneV4VC(zoneId))) {
                foundAvailableZone = true;
                break;
            }
        }
        return foundAvailableZone;
    }

    @Override
    protected boolean hasPartnerAdFailedToInitialize() {
        // initialization is assumed to always succeed
        return false;
    }

    /**
     * Runs the status queries as a FutureTask on the UI thread and blocks on get(). If the wait is
     * interrupted or the task throws, the result is an empty list, which makes
     * hasPartnerAdInitialized false and makes loadPartnerAd use the default zone.
     */
    private List<String> findActiveZones() {
        Callable<List<String>> activeZoneFinder = new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                List<String> activeZones = new ArrayList<String>();
                for(String zoneId : zoneIdList) {
                    String status = AdColony.statusForZone(zoneId);
                    // Comparing from the literal side also treats a null status as not active.
                    if("active".equals(status)) {
                        activeZones.add(zoneId);
                    }
                }
                return activeZones;
            }
        };

        FutureTask<List<String>> futureTask = new FutureTask<List<String>>(activeZoneFinder);
        adActivity.runOnUiThread(futureTask);
        try {
            return futureTask.get();
        } catch(InterruptedException e) {
            EvriRiaLog.w(LOG_TAG, "InterruptedException finding active zones", e);
        } catch (ExecutionException e) {
            EvriRiaLog.w(LOG_TAG, "ExecutionException finding active zones", e);
        }
        return new ArrayList<String>();
    }

    /**
     * The zoneIdList parameter shadows the field. The method returns the first zone, in list
     * order, that is both active and of the requested kind, or null if there is none.
     */
    private String findAvailableZone(List<String> zoneIdList, List<String> activeZones, boolean v4vc) {
        for(String potentialZone : zoneIdList) {
            if(activeZones.contains(potentialZone)) {
                if((v4vc && AdColony.isZoneV4VC(potentialZone)) || (!v4vc && !AdColony.isZoneV4VC(potentialZone))) {
                    EvriRiaLog.v(LOG_TAG, "Found available " + (v4vc ? "V4VC" : "video") + " zone " + potentialZone);
                    return potentialZone;
                }
            }
        }
        return null;
    }

    @Override
    protected void loadPartnerAd() {
        // Both ad slots are reset so that hasPartnerAdLoaded cannot report the previous request's
        // ad.
        adColonyV4vcAd = null;
        adColonyVideoAd = null;

        // One listener object serves whichever ad type is built below.
        AdColonyAdListener adEventListener = new AdColonyAdListener() {
            @Override
            public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
                if(!ad.noFill()) {
                    if(ad.shown() && !ad.skipped()) {
                        // Rewarded completion is reported instead by the V4VC reward listener
                        // registered further down.
                        if(!isVcEnabled()) {
                            // for standard (non-rewarded) video ads, a shown and unskipped ad
                            // counts as a completed video
                            onEvriRiaEvent(EvriRiaEvent.VIDEO_COMPLETED, null);
                        }
                    }
                } else {
                    EvriRiaLog.d(LOG_TAG, "Ad attempt finished, but ad did not fill");
                }
                // Dismissal is reported after every attempt, including one that did not fill.
                onEvriRiaEvent(EvriRiaEvent.AD_DISMISSED, null);
            }

            @Override
            public void onAdColonyAdStarted(AdColonyAd ad) {
                // VIDEO_START is always sent before AD_IMPRESSION.
                onEvriRiaEvent(EvriRiaEvent.VIDEO_START, null);
                onEvriRiaEvent(EvriRiaEvent.AD_IMPRESSION, null);
            }
        };

        if(isVcEnabled()) {
            // Zone status is queried again here rather than reused from initialization, because it
            // may have changed since then.
            String defaultV4vcZone = findAvailableZone(zoneIdList, findActiveZones(), true);
            if(defaultV4vcZone != null) {
                EvriRiaLog.v(LOG_TAG, "Instantiating V4VC ad using zone ID " + defaultV4vcZone);
                adColonyV4vcAd = new AdColonyV4VCAd(defaultV4vcZone);
            } else {
                // With no matching active zone, the no-argument constructor leaves the zone choice
                // to AdColony.
                EvriRiaLog.v(LOG_TAG, "Instantiating V4VC ad with default zone");
                adColonyV4vcAd = new AdColonyV4VCAd();
            }

            adColonyV4vcAd.withListener(adEventListener);
        } else {
            String defaultVideoZone = findAvailableZone(zoneIdList, findActiveZones(), false);
            if(defaultVideoZone != null) {
                EvriRiaLog.v(LOG_TAG, "Instantiating video ad using zone ID " + defaultVideoZone);
                adColonyVideoAd = new AdColonyVideoAd(defaultVideoZone);
            } else {
                EvriRiaLog.v(LOG_TAG, "Instantiating video ad with default zone");
                adColonyVideoAd = new AdColonyVideoAd();
            }

            adColonyVideoAd.withListener(adEventListener);
        }

        // Removing the old listener keeps a single reward listener registered with AdColony across
        // repeated loads. The listener is added even when rewarded ads are off.
        if(v4VCListener != null) {
            AdColony.removeV4VCListener(v4VCListener);
        }
        v4VCListener = new AdColonyV4VCListener() {
            @Override
            public void onAdColonyV4VCReward(AdColonyV4VCReward iapReward) {
                onEvriRiaEvent(EvriRiaEvent.VIDEO_COMPLETED, null);
            }
        };
        AdColony.addV4VCListener(v4VCListener);
    }

    @Override
    protected boolean hasPartnerAdLoaded() {
        if(isVcEnabled()) {
            // Null means no load has run for this mode yet; otherwise readiness comes from the SDK
            // object.
            return adColonyV4vcAd == null ? false : adColonyV4vcAd.isReady();
        } else {
            return adColonyVideoAd == null ? false : adColonyVideoAd.isReady();
        }
    }

    @Override
    protected boolean hasPartnerAdFailedToLoad() {
        // no load failure is reported for this partner
        return false;
    }

    @Override
    protected void showPartnerAd() {
        // The V4VC ad is posted to the UI thread, while the plain video ad is shown on whatever
        // thread calls this method.
        if(isVcEnabled()) {
            if(adColonyV4vcAd != null) {
                // show the V4VC ad on the UI thread
                adActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adColonyV4vcAd.show();
                    }
                });
            }
        } else {
            if(adColonyVideoAd != null) {
                adColonyVideoAd.show();
            }
        }
    }

    @Override
    protected void terminatePartnerAd() {
    }
}
