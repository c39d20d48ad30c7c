/*
 * Shows Unity Ads interstitials by overriding the initialize, load, show and terminate hooks of
 * the SDK's custom interstitial base class. getInstance keeps one shared instance under monitor
 * and re-initialises it with new properties on later calls. initializePartnerAd requires API 14 or
 * later and an Activity context. It reads the game id, registers a lifecycle callback that hands
 * resumed activities to UnityAds, and starts UnityAds.init with this object as listener.
 * onFetchCompleted and onFetchFailed then set the initialization flags. Loading and showing rely
 * on UnityAds.canShow, and Unity's show, hide and video callbacks are forwarded as EvriRia events.
 */
package com.evriria.sdk.adapter.asunity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.evriria.sdk.EvriRiaEvent;
import com.evriria.sdk.adapter.AbstractCustomInterstitialProvider;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.Properties;

import org.json.JSONException;

public class ASUnityInterstitialProvider extends AbstractCustomInterstitialProvider implements IUnityAdsListener {

  private static final String LOG_TAG = ASUnityInterstitialProvider.class.getSimpleName();
  private static ASUnityInterstitialProvider instance = null;
  private static Object monitor = new Object();

  private boolean adInitialized = false;
  private boolean adFailedToInitialize = false;
  private String gameId = null;
  private boolean adFailed = false;
  private String zoneId = null;
  private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

  /**
   * Factory method returning the singleton instance after checking that the dependent library is present.
   * @param properties The property set to load the instance with.
   * @return The singleton instance.
   * @throws JSONException
   */
  public static ASUnityInterstitialProvider getInstance(Properties properties) throws JSONException {
    // Runs outside the lock and before any instance is created or re-initialised.
    checkDependency("com.unity3d.ads.android.UnityAds");

    // Creation and re-initialisation happen under one lock, so concurrent callers share a single
    // instance that carries the latest properties.
    synchronized (monitor) {
      if (instance == null) {
          instance = new ASUnityInterstitialProvider();
        instance.initNewInstance(properties);
      }
      else {
        instance.initExistingInstance(properties);
      }
    }

    return instance;
  }

  /**
   * Private constructor.
   */
  private ASUnityInterstitialProvider() {
    super("Unity", 8000L);
  }

  @Override
  protected void configureRequest(Properties properties) {
    super.configureRequest(properties);
    // Cleared for each request, so a no-ad result from an earlier request does not fail this one.
    adFailed = false;
  }

  @Override
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  protected void initializePartnerAd() throws JSONException {
    // Both flags are cleared first, so the result of an earlier init cannot be read as the result
    // of this one.
    adInitialized = false;
    adFailedToInitialize = false;

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      throw new IllegalArgumentException("Ad can only be shown on Android Ice Cream Sandwich or later.");
    }

    if (!(getContext() instanceof Activity)) {
      throw new IllegalArgumentException("Context is not of type Activity.  Failing over.");
    }

    gameId = getProperty("UnityGameId", true);

    // The shared instance keeps one lifecycle listener: the previous request's is replaced.
    Application application = ((Activity)getContext()).getApplication();
    application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle bundle) {}
      @Override
      public void onActivityStarted(Activity activity) {}
      @Override
      public void onActivityResumed(Activity activity) {
        // Matches by class name, not by instance, so a re-created activity of the same class is
        // also handed to UnityAds.
        if(activity.getClass().getName().equals(getContext().getClass().getName())) {
          UnityAds.changeActivity(activity);
        }
      }
      @Override
      public void onActivityPaused(Activity activity) {}
      @Override
      public void onActivityStopped(Activity activity) {}
      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
      @Override
      public void onActivityDestroyed(Activity activity) {}
    };
    application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

    // Passing this as the listener is what sets adInitialized or adFailedToInitialize later,
    // through the fetch callbacks.
    UnityAds.init((Activity)getContext(), gameId, this);

    // The zone id is applied only in onFetchCompleted, and only when it is non-empty.
    zoneId = getProperty("UnityZoneId", false);

    // Only the exact string "true" turns test mode on; any other value leaves it unchanged rather
    // than setting it to false.
    if ("true".equals(getProperty("UnityTestMode", false))) {
      UnityAds.setTestMode(true);
    }
  }

  @Override
  public boolean hasPartnerAdInitialized() {
    return adInitialized;
  }

  @Override
  public boolean hasPartnerAdFailedToInitialize() {
    return adFailedToInitialize;
  }

  @Override
  public void loadPartnerAd() {
    // Once initialized, the load fails at once when UnityAds has no ad to show.
    adFailed = !UnityAds.canShow();
  }

  @Override
  public boolean hasPartnerAdLoaded() {
    // Requires both a completed fetch for the current init and UnityAds.canShow.
    return adInitialized && UnityAds.canShow();
  }

  @Override
  public boolean hasPartnerAdFailedToLoad() {
    return adFailed;
  }

  @Override
  public void showPartnerAd() {
    // When UnityAds cannot show, the call does nothing and no event fires.
    if(UnityAds.canShow()){
      UnityAds.show();
    }
  }

  @Override
  protected void terminatePartnerAd() {
    UnityAds.hide();
  }

  @Override
  public void onFetchCompleted() {
    adInitialized = true;
    // isEmpty covers both null and "", so a missing zone id leaves the zone unset.
    if (!TextUtils.isEmpty(zoneId)) {
      UnityAds.setZone(zoneId);
    }
  }

  @Override
  public void onFetchFailed() {
    adFailedToInitialize = true;
  }

  @Override
  public void onHide() {
    onEvriRiaEvent(EvriRiaEvent.AD_DISMISSED, null);
  }

  @Override
  public void onShow() {
    onEvriRiaEvent(EvriRiaEvent.AD_IMPRESSION, null);
  }

  @Override
  public void onVideoStarted() {
    onEvriRiaEvent(EvriRiaEvent.VIDEO_START, null);
  }

  @Override
  public void onVideoCompleted(String videoId, boolean skipped) {
    // A skipped video raises no VIDEO_COMPLETED; only its VIDEO_START was reported.
    if(!skipped)
      onEvriRiaEvent(EvriRiaEvent.VIDEO_COMPLETED, null);
  }
}
