/*
 * Adapts the Millennial Media interstitial SDK to the base interstitial provider through one
 * shared instance. initializePartnerAd sets up MMSDK against the host Activity, loadPartnerAd
 * creates an InterstitialAd from the placementId and supportedOrientations properties, and
 * showPartnerAd displays it on that Activity. Load and show results are kept in three flags, which
 * listener callbacks or local errors set, configureRequest clears and the hasPartnerAd methods
 * report. Shown, closed and clicked callbacks are forwarded as EvriRia events, and a failed load
 * or terminatePartnerAd drops the ad object.
 */
package com.evriria.sdk.adapter.asmillennial;

import android.app.Activity;

import com.evriria.sdk.EvriRiaEvent;
import com.evriria.sdk.adapter.AbstractCustomInterstitialProvider;
import com.evriria.sdk.utils.EvriRiaLog;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;

import java.util.Properties;

import org.json.JSONException;

public class ASMillennialInterstitialProvider extends AbstractCustomInterstitialProvider {

	private static final String LOG_TAG = ASMillennialInterstitialProvider.class.getSimpleName();
	private static ASMillennialInterstitialProvider instance = null;
	private static Object monitor = new Object();
	private InterstitialAd interstitialAd = null;
	private boolean hasAdLoaded = false;
	private boolean hasAdFailedToLoad = false;
	private boolean hasAdFailedToShow = false;
	
	/**
	 * The partner class name is checked before locking; under monitor, the first call builds and
	 * initializes the instance, and later calls reconfigure the same one.
	 */
	public static ASMillennialInterstitialProvider getInstance(Properties props) throws JSONException {
		checkDependency("com.millennialmedia.InterstitialAd");
		
		synchronized (monitor) {
			if (instance == null) {
				instance = new ASMillennialInterstitialProvider();
				instance.initNewInstance(props);
			} else {
				instance.initExistingInstance(props);
			}
		}
		
		return instance;
	}
	
	private ASMillennialInterstitialProvider() {
		super("Millennial", 10000l);
	}
	
	/**
	 * Resets all three flags after the base configuration, so a reused instance starts each
	 * request with no recorded result.
	 */
	protected void configureRequest(Properties props) {
		super.configureRequest(props);
		
		hasAdLoaded = false;
		hasAdFailedToLoad = false;
		hasAdFailedToShow = false;
	}
	
	@Override
	protected void initializePartnerAd() throws JSONException {
		if (!(this.getContext() instanceof Activity)) {
			throw new IllegalArgumentException("Context is not of type Activity.  Failing over.");
		}
		
		if (!MMSDK.isInitialized()) {
			MMSDK.initialize((Activity)this.getContext());
		}
	}
	
	/**
	 * Reports MMSDK's own state rather than a local flag, so an earlier MMSDK.initialize,
	 * including the banner adapter's, counts here; failure to initialize is never reported.
	 */
	@Override
	protected boolean hasPartnerAdInitialized() {
		return MMSDK.isInitialized();
	}
	
	@Override
	protected boolean hasPartnerAdFailedToInitialize() {
		return false;
	}
	
	@Override
	protected void loadPartnerAd() {
		String placementId = null;
		
		try {
			// A JSONException for the placement ID marks the load failed before any ad object
			// exists.
			placementId = getProperty("placementId", true);
		} catch (JSONException e) {
			EvriRiaLog.w(LOG_TAG, "Error getting Millennial Media placement ID: " + e.getMessage());
			hasAdFailedToLoad = true;
			return;
		}
		
		try {
			interstitialAd = InterstitialAd.createInstance(placementId);
			interstitialAd.setListener(new InterstitialAd.InterstitialListener() {
				@Override
				public void onShown(InterstitialAd ad) {
					onEvriRiaEvent(EvriRiaEvent.AD_IMPRESSION, null);
				}
				
				// A failed load sets the flag and drops interstitialAd, so a later showPartnerAd
				// finds null and does nothing.
				@Override
				public void onLoadFailed(InterstitialAd ad, InterstitialAd.InterstitialErrorStatus status) {
					hasAdFailedToLoad = true;
					EvriRiaLog.d(LOG_TAG, "Partner ad failed to load: " + status.getDescription());
					cleanup();
				}
				
				@Override
				public void onLoaded(InterstitialAd ad) {
					hasAdLoaded = true;
				}
				
				@Override
				public void onExpired(InterstitialAd ad) {}
				
				@Override
				public void onClosed(InterstitialAd ad) {
					onEvriRiaEvent(EvriRiaEvent.AD_DISMISSED, null);
				}
				
				@Override
				public void onClicked(InterstitialAd ad) {
					onEvriRiaEvent(EvriRiaEvent.AD_CLICKED, null);
				}
				
				@Override
				public void onShowFailed(InterstitialAd ad, InterstitialAd.InterstitialErrorStatus status) {
					EvriRiaLog.d(LOG_TAG, "Partner ad failed to show: " + status.getDescription());
					hasAdFailedToShow = true;
				}
				
				@Override
				public void onAdLeftApplication(InterstitialAd ad) {}
			});
			
			String supportedOrientations = getProperty("supportedOrientations", false);
			
			if (supportedOrientations == null) {
				supportedOrientations = "portrait,landscape";
			}
			
			// Loading needs the context as an Activity; if it is not one, the freshly created ad
			// is dropped and load is never called.
			if (!(this.getContext() instanceof Activity)) {
				EvriRiaLog.w(LOG_TAG, "Cannot load partner ad.  Context is not of type Activity");
				hasAdFailedToLoad = true;
				cleanup();
				return;
			}
			
			InterstitialAd.InterstitialAdMetadata metadata = new InterstitialAd.InterstitialAdMetadata();
			
			metadata.setSupportedOrientations(supportedOrientations);
			
			interstitialAd.load((Activity)this.getContext(), metadata);
		} catch (Exception e) {
			// Any exception from creation, listener setup or load becomes a load failure.
			EvriRiaLog.d(LOG_TAG, "Exception loading partner ad: " + e.getMessage());
			hasAdFailedToLoad = true;
		}
	}

	@Override
	protected boolean hasPartnerAdLoaded() {
		return hasAdLoaded;
	}
	
	@Override
	protected boolean hasPartnerAdFailedToLoad() {
		return hasAdFailedToLoad;
	}
	
	@Override
	protected void showPartnerAd() {
		// With no ad object (never loaded, failed to load or terminated), nothing is shown and no
		// flag changes. Only MMException from show is caught here and turned into a show failure.
		if (interstitialAd != null) {
			if (!(this.getContext() instanceof Activity)) {
				EvriRiaLog.w(LOG_TAG, "Cannot show partner ad.  Context is not of type Activity");
				hasAdFailedToShow = true;
				cleanup();
				return;
			}
			
			try {
				interstitialAd.show((Activity)this.getContext());
			} catch (MMException e) {
				EvriRiaLog.d(LOG_TAG, "Exception trying to show partner ad: " + e.getMessage());
				hasAdFailedToShow = true;
			}
		}
	}
	
	@Override
	protected boolean hasPartnerAdFailedToShow() {
		return hasAdFailedToShow;
	}
	
	@Override
	protected void terminatePartnerAd() {
		cleanup();
	}
	
	/**
	 * Dropping the reference makes showPartnerAd skip showing until the next load creates a new
	 * ad.
	 */
	private void cleanup() {
		interstitialAd = null;
	}
	
}
