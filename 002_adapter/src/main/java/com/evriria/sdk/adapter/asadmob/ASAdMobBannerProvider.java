/*
 * Places a Google Mobile Ads smart banner into a caller-supplied ViewGroup and reports its
 * progress to the SDK. getInstance first checks that the AdView class can be loaded; the private
 * constructor then takes the ViewGroup and an ASAdMobConfig from the same properties. requestAd
 * reports an attempt, then uses checkBannerSize to compare the group's current size with the
 * screen-wide banner. When the group is too small it reports failure; otherwise it adds an AdView,
 * attaches a listener that turns AdMob callbacks into controller events and provider-listener
 * calls, and loads a request. Because the group's current width and height are measured, it must
 * already be laid out when requestAd runs.
 */
package com.evriria.sdk.adapter.asadmob;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evriria.sdk.EvriRiaEvent;
import com.evriria.sdk.adapter.Provider;
import com.evriria.sdk.controller.listener.EvriRiaEventListenerLocator;
import com.evriria.sdk.utils.EvriRiaLog;
import com.evriria.sdk.utils.ReflectionUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Properties;

public class ASAdMobBannerProvider implements Provider {
  private static final String LOG_TAG = ASAdMobBannerProvider.class.getName();

  private ViewGroup viewGroup;
  private ASAdMobConfig adMobConfig;

  /**
   * Throws IllegalArgumentException when there is no viewGroup entry; a value of another type
   * fails at the ViewGroup cast instead.
   */
  private ASAdMobBannerProvider(Properties properties) throws Exception {
      if ( null == properties.get("viewGroup") ) {
        throw new IllegalArgumentException("properties does not contain viewGroup");
      }

      viewGroup = (ViewGroup)properties.get("viewGroup");
      adMobConfig = new ASAdMobConfig(properties);
  }
  public static Provider getInstance(Properties properties) throws Exception {
    // Probes for AdView by name, so a missing Google Mobile Ads library surfaces here as
    // IllegalStateException rather than at the first use of AdView.
    if ( !ReflectionUtils.canFindClass("com.google.android.gms.ads.AdView")) {
      throw new IllegalStateException("could not find class.  failing over");
    }

    return new ASAdMobBannerProvider(properties);
  }

  public void requestAd() {
    // The attempt is reported before the size check, so calls that fail for lack of space still
    // record an attempt.
    adMobConfig.getProviderListener().onProviderAttempt();

    // On this path no AdView is created or added, and any exception from the listener is logged
    // and swallowed.
    if ( ! checkBannerSize() ) {
      try {
        EvriRiaLog.i(LOG_TAG, "There is not enough space to display AdMob banner");
	adMobConfig.getProviderListener().onProviderFailure();
      } catch (Exception e) {
        EvriRiaLog.e(LOG_TAG, "Exception caught", e);
      }

      return;
    }

    final AdView adView = new AdView(adMobConfig.getContext());
    adView.setAdSize(AdSize.SMART_BANNER);
    adView.setAdUnitId(adMobConfig.getAdMobAdUnitId());

    // The view joins the group before loading, so it holds its place while the request runs.
    viewGroup.addView(adView);

    adView.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        try {
	  // AD_DISMISSED is fired before the provider listener hears onProviderFinished.
	  EvriRiaEventListenerLocator.fireEvent(adMobConfig.getControllerId(), EvriRiaEvent.AD_DISMISSED);
          adMobConfig.getProviderListener().onProviderFinished();
        } catch (Exception e) {
          EvriRiaLog.e(LOG_TAG, "Exception caught", e);
        }
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        String message = "Unknown";
        // Codes that match no case keep "Unknown"; the text is only logged, and every failure
        // reaches onProviderFailure in the same way.
        switch (errorCode) {
          case AdRequest.ERROR_CODE_INTERNAL_ERROR:
            message = "Internal error";
            break;
          case AdRequest.ERROR_CODE_INVALID_REQUEST:
            message = "Invalid request";
            break;
          case AdRequest.ERROR_CODE_NETWORK_ERROR:
            message = "Network error";
            break;
          case AdRequest.ERROR_CODE_NO_FILL:
            message = "No fill";
            break;
        }

        EvriRiaLog.d(LOG_TAG, "Failed to receive ad: " + message);

        try {
          adMobConfig.getProviderListener().onProviderFailure();
        } catch (Exception e) {
          EvriRiaLog.e(LOG_TAG, "Exception caught", e);
        }
      }

      @Override
      public void onAdLeftApplication() {
        try {
	  // Leaving the application is what gets reported as AD_CLICKED.
	  EvriRiaEventListenerLocator.fireEvent(adMobConfig.getControllerId(), EvriRiaEvent.AD_CLICKED);
        } catch (Exception e) {
          EvriRiaLog.e(LOG_TAG, "Exception caught", e);
        }
      }

      @Override
      public void onAdOpened() {
      }

      @Override
      public void onAdLoaded() {
	try {
	  // A load also counts as an impression, so AD_LOADED and AD_IMPRESSION fire together.
	  EvriRiaEventListenerLocator.fireEvent(adMobConfig.getControllerId(), EvriRiaEvent.AD_LOADED);
	  EvriRiaEventListenerLocator.fireEvent(adMobConfig.getControllerId(), EvriRiaEvent.AD_IMPRESSION);
	} catch (Exception e) {
	  EvriRiaLog.e(LOG_TAG, "Exception caught", e);
	}

      }
    });

    AdRequest adRequest = null;
    // In debug mode the configured device id is registered as a test device.
    if ( adMobConfig.getIsDebug() ) {
      adRequest = new AdRequest.Builder()
        .addTestDevice(adMobConfig.getAdMobDeviceId())
	.build();
    } else {
      adRequest = new AdRequest.Builder().build();
    }
    adView.loadAd(adRequest);
  }

  /**
   * Returns true only when the group is at least as wide as the whole display and at least as tall
   * as the smart banner height chosen for this screen.
   */
  private boolean checkBannerSize() {
    float density = adMobConfig.getContext().getResources().getDisplayMetrics().density;
    int width = viewGroup.getWidth();
    int height = viewGroup.getHeight();

    WindowManager wm = (WindowManager)adMobConfig.getContext().getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    DisplayMetrics displayMetrics = new DisplayMetrics();
    display.getMetrics(displayMetrics);
    int smartWidth = displayMetrics.widthPixels;
    int smartHeight = displayMetrics.heightPixels;

    // smart banner height depends on the screen height
    if ( smartHeight <= 400*density ) {
      smartHeight = Math.round(32*density);
    } else if ( smartHeight <= 720*density ) {
      smartHeight = Math.round(50*density);
    } else {
      smartHeight = Math.round(90*density);
    }

    // Because the width is compared with the full display width, a group 700 pixels wide on a
    // 720-pixel display fails, even if it is tall enough.
    if ( (width < smartWidth) || (height < smartHeight) ) {
      String message = String.format("Size checked failed:  banner view size is %dx%d, ad size is %dx%d", width, height, smartWidth, smartHeight);
      EvriRiaLog.d(LOG_TAG, message);
      return false;
    }

    return true;
  }

}
