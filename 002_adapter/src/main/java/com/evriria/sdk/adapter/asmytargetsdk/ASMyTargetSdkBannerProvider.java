package com.evriria.sdk.adapter.asmytargetsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evriria.sdk.EvriRiaEvent;
import com.evriria.sdk.adapter.AbstractCustomBannerProvider;
import com.evriria.sdk.adapter.Provider;
import com.evriria.sdk.utils.EvriRiaLog;
import com.my.target.ads.MyTargetView;

import java.util.Properties;

import org.json.JSONException;

/**
 * Banner provider for myTarget. A single shared instance serves every request.
 */
public class ASMyTargetSdkBannerProvider extends AbstractCustomBannerProvider {

  private static final String LOG_TAG = ASMyTargetSdkBannerProvider.class.getSimpleName();
  private static Object monitor = new Object();
  private static ASMyTargetSdkBannerProvider instance = null;
  private boolean adLoaded = false;
  private boolean adFailed = false;
  private MyTargetView myTargetView;
  private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

  /**
   * Factory method returning the singleton instance after checking that the dependent library is present.
   * @param properties The property set to load the instance with.
   * @return ASMyTargetSdkBannerProvider
   * @throws JSONException
   */
  public static Provider getInstance(Properties properties) throws JSONException {
    checkDependency("com.my.target.ads.MyTargetView");

    // The monitor guards creation. Later calls reinitialize the same object instead of building a
    // new one.
    synchronized (monitor) {
      if (instance == null) {
          instance = new ASMyTargetSdkBannerProvider();
        instance.initNewInstance(properties);
      }
      else {
        instance.initExistingInstance(properties);
      }
    }

    return instance;
  }

  private ASMyTargetSdkBannerProvider() {
    super("MyTargetSdk", 8000L);
  }

  @Override
  protected void initializePartnerAd() throws JSONException {

  }

  /**
   * Loads the partner's ad and attaches it to the provided view group.
   */
  @Override
  protected void loadPartnerAd() {
    // Both flags are reset on every load so the previous request's result is not reported again.
    adLoaded = false;
    adFailed = false;

    // Lifecycle callbacks need an Application reached through an Activity. Any other context fails
    // the load at once.
    if (!(getContext() instanceof Activity)) {
      adFailed = true;
      return;
    }

    // The shared instance keeps one lifecycle listener: the previous load's is replaced.
    Application application = ((Activity)getContext()).getApplication();
    application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle bundle) {}
      @Override
      public void onActivityStarted(Activity activity) {}
      @Override
      public void onActivityResumed(Activity activity) {
        // The view follows pause, resume and destroy only for the activity accepted by
        // isMyActivity.
        if(isMyActivity(activity) && myTargetView != null) {
          EvriRiaLog.v(LOG_TAG, "Calling resume() on partner's ad object");
          myTargetView.resume();
        }
      }
      @Override
      public void onActivityPaused(Activity activity) {
        if(isMyActivity(activity) && myTargetView != null) {
          EvriRiaLog.v(LOG_TAG, "Calling pause() on partner's ad object");
          myTargetView.pause();
        }
      }
      @Override
      public void onActivityStopped(Activity activity) {}
      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
      @Override
      public void onActivityDestroyed(Activity activity) {
        if (isMyActivity(activity) && myTargetView != null) {
          EvriRiaLog.v(LOG_TAG, "Calling destroy() on partner's ad object");
          myTargetView.destroy();
        }
      }
    };
    application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

    // A missing or non-numeric MyTargetSlotId marks the load as failed and ends it.
    int slotId = 0;
    try {
      String property = getProperty("MyTargetSlotId", true);
      slotId = Integer.parseInt(property);
    }
    catch (Exception ex) {
      EvriRiaLog.w(LOG_TAG, "Exception loading partner ad: " + ex.getMessage());
      adFailed = true;
      return;
    }

    myTargetView = new MyTargetView(getContext());

    myTargetView.setListener(new MyTargetView.MyTargetViewListener() {
      @Override
      public void onLoad(MyTargetView view) {
        // The view is started and the impression reported as soon as it loads.
        adLoaded = true;
        view.start();
        onEvriRiaEvent(EvriRiaEvent.AD_IMPRESSION, null);
      }

      @Override
      public void onNoAd(String reason, MyTargetView view) {
        // The base class learns of this through hasPartnerAdFailedToLoad.
        adFailed = true;
        EvriRiaLog.d(LOG_TAG, "Partner ad failed to load: " + reason);
      }

      @Override
      public void onClick(MyTargetView view) {
        onEvriRiaEvent(EvriRiaEvent.AD_CLICKED, null);
      }
    });

    myTargetView.init(slotId, null, false);
    myTargetView.load();
    // viewGroup comes from the base class. The view is added after load is requested.
    viewGroup.addView(myTargetView);
  }

  /**
   * The provider base class uses this method to determine if the partner ad has completed
   * loading and is ready to display.
   * @return true if complete, false otherwise
   */
  @Override
  protected boolean hasPartnerAdLoaded() {
    return adLoaded;
  }

  /**
   * The provider base class uses this method to determine if the partner ad failed to load.
   * @return true if failed, false otherwise
   */
  @Override
  protected boolean hasPartnerAdFailedToLoad() {
    return adFailed;
  }

  /**
   * Terminate the partner ad.
   */
  @Override
  protected void terminatePartnerAd() {
    if (myTargetView != null) {
      myTargetView.destroy();
      // Clearing the field stops later lifecycle callbacks and repeated terminates from touching
      // the destroyed view.
      myTargetView = null;
    }
  }
}
