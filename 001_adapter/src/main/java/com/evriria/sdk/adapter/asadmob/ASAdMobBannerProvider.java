/*
 * Places AdMob smart banners into a ViewGroup supplied by the caller. Each requestAd builds a new
 * AdView, adds it to that group and attaches a listener that maps AdMob callbacks to EvriRia
 * events and provider-listener calls. It then loads an ad request and reports an attempt. Unlike
 * the interstitial adapters there is no shared instance: getInstance returns a new provider on
 * every call, after checking that the AdMob view class can be found.
 */
package com.evriria.sdk.adapter.asadmob;

import android.view.ViewGroup;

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

	private ViewGroup viewGroup;
	private ASAdMobConfig adMobConfig;
	private final static String LOG_TAG = ASAdMobBannerProvider.class.getName();

	/**
	 * Requires a viewGroup entry; a value that is not a ViewGroup fails with ClassCastException.
	 * ASAdMobConfig reads the remaining settings from the same properties.
	 */
	private ASAdMobBannerProvider(Properties properties) throws Exception {
		if (properties.get("viewGroup") == null)
			throw new IllegalArgumentException("properties does not contain viewGroup");
		viewGroup = (ViewGroup) properties.get("viewGroup");
		adMobConfig = new ASAdMobConfig(properties);
	}

	public static Provider getInstance(Properties properties) throws Exception {

		// The reflection check lets a missing AdMob library surface as IllegalStateException so
		// the caller can fail over to another provider.
		if (ReflectionUtils.canFindClass("com.google.android.gms.ads.AdView")) {
			return new ASAdMobBannerProvider(properties);
		}
		throw new IllegalStateException("could not find class.  failing over");
	}

	@Override
	public void requestAd() {
		// A new view is created and added on every call, so repeated requests add further children
		// to the same group.
		final AdView adView = new AdView(adMobConfig.getContext());
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(adMobConfig.getAdMobAdUnitId());
		viewGroup.addView(adView);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Exceptions from the event or listener calls are logged here, so they do not
				// propagate into the AdMob callback.
				try {
					EvriRiaEventListenerLocator.fireEvent(adMobConfig.getControllerId(),
							EvriRiaEvent.AD_DISMISSED);
					adMobConfig.getProviderListener().onProviderFinished();
				} catch (Exception e) {
					EvriRiaLog.e(LOG_TAG, "Exception caught", e);
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				String errorReason;
				// The error code only picks the text for the log message; every code ends in
				// onProviderFailure.
				switch (errorCode) {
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
				try {
					adMobConfig.getProviderListener().onProviderFailure();
				} catch (Exception e) {
					EvriRiaLog.e(LOG_TAG, "Exception caught", e);
				}
			}

			@Override
			public void onAdLeftApplication() {
				try {
					// Leaving the application is the only click signal this listener reports.
					EvriRiaEventListenerLocator.fireEvent(adMobConfig.getControllerId(),
							EvriRiaEvent.AD_CLICKED);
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
					EvriRiaEventListenerLocator.fireEvent(adMobConfig.getControllerId(),
							EvriRiaEvent.AD_LOADED);
					// A load also counts as an impression, because the view is already attached to
					// the group.
					EvriRiaEventListenerLocator.fireEvent(adMobConfig.getControllerId(),
							EvriRiaEvent.AD_IMPRESSION);
				} catch (Exception e) {
					EvriRiaLog.e(LOG_TAG, "Exception caught", e);
				}
			}
		});

		AdRequest adRequest = null;
		// In debug mode the configured device ID is registered as a test device.
		if (adMobConfig.getIsDebug()) {
			adRequest = new AdRequest.Builder().addTestDevice(adMobConfig.getAdMobDeviceId())
					.build();
		} else {
			adRequest = new AdRequest.Builder().build();
		}
		adView.loadAd(adRequest);
		// The attempt is reported right after loadAd is called, independent of whether a load
		// callback has arrived yet.
		adMobConfig.getProviderListener().onProviderAttempt();

	}
}
