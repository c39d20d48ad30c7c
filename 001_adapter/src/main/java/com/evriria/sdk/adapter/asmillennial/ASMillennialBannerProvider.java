/*
 * Adapts the Millennial Media inline banner SDK to the base banner provider. One shared instance
 * is reused across requests, and the SDK is initialized against the host Activity. Each load
 * builds an InlineAd in viewGroup from the placementId, adSize and supportedOrientations
 * properties. Results reach the caller only through two flags, which listener callbacks or local
 * errors set, hasPartnerAdLoaded and hasPartnerAdFailedToLoad report, and configureRequest clears
 * before each request. Collapse and click callbacks are forwarded as EvriRia events, and
 * terminatePartnerAd aborts and drops the current ad.
 */
package com.evriria.sdk.adapter.asmillennial;

import android.app.Activity;

import com.evriria.sdk.EvriRiaEvent;
import com.evriria.sdk.adapter.AbstractCustomBannerProvider;
import com.evriria.sdk.adapter.Provider;
import com.evriria.sdk.utils.EvriRiaLog;
import com.millennialmedia.InlineAd;
import com.millennialmedia.MMSDK;

import java.util.Properties;

import org.json.JSONException;

public class ASMillennialBannerProvider extends AbstractCustomBannerProvider {
	
	private static final String LOG_TAG = ASMillennialBannerProvider.class.getSimpleName();
	private static ASMillennialBannerProvider instance = null;
	private static Object monitor = new Object();
	private boolean hasAdLoaded = false;
	private boolean hasAdFailedToLoad = false;
	private InlineAd inlineAd = null;
	
	/**
	 * The partner class name is checked before locking. Under monitor, the first call builds the
	 * instance and runs initNewInstance, and every later call reuses it through
	 * initExistingInstance, so all callers share one provider and its flags.
	 */
	public static Provider getInstance(Properties props) throws JSONException {
		checkDependency("com.millennialmedia.InlineAd");
		
		synchronized (monitor) {
			if (instance == null) {
				instance = new ASMillennialBannerProvider();
				instance.initNewInstance(props);
			} else {
				instance.initExistingInstance(props);
			}
		}
		
		return instance;
	}
	
	private ASMillennialBannerProvider() {
		super("Millennial", 6000l);
	}
	
	/**
	 * Clears both result flags after the base configuration, so a reused instance never reports
	 * the outcome of an earlier request.
	 */
	protected void configureRequest(Properties props) {
		super.configureRequest(props);
		
		hasAdLoaded = false;
		hasAdFailedToLoad = false;
	}
	
	/**
	 * A context that is not an Activity is rejected with an exception because MMSDK.initialize is
	 * given the context cast to Activity; the isInitialized guard keeps the SDK setup from
	 * repeating when it has already run.
	 */
	protected void initializePartnerAd() throws JSONException {
		if (!(this.getContext() instanceof Activity)) {
			throw new IllegalArgumentException("Context is not of type Activity.  Failing over.");
		}
		
		if (!MMSDK.isInitialized()) {
			MMSDK.initialize((Activity)this.getContext());
		}
	}

	@Override
	protected void loadPartnerAd() {
		// Build request
		InlineAd.AdSize adSize = null;
		String _adSize = null;
		String supportedOrientations = null;
		String placementId = null;
		
		try {
			// The placement ID is looked up with true as the second argument, and a JSONException
			// ends the load as a failure; the later lookups pass false and are treated as absent
			// when they return null.
			placementId = getProperty("placementId", true);
		} catch (JSONException e) {
			EvriRiaLog.w(LOG_TAG, "Error getting Millennial Media placement ID: " + e.getMessage());
			hasAdFailedToLoad = true;
			return;
		}
		
		try {
			inlineAd = InlineAd.createInstance(placementId, viewGroup);
			inlineAd.setListener(new InlineAd.InlineListener() {
				@Override
				public void onResized(InlineAd ad, int width, int height, boolean toOriginalSize) {}
				
				@Override
				public void onResize(InlineAd ad, int width, int height) {}
				
				@Override
				public void onRequestSucceeded(InlineAd ad) {
					hasAdLoaded = true;
				}
				
				@Override
				public void onRequestFailed(InlineAd ad, InlineAd.InlineErrorStatus status) {
					EvriRiaLog.d(LOG_TAG, "Partner ad failed to load: " + status.getDescription());
					hasAdFailedToLoad = true;
				}
				
				@Override
				public void onExpanded(InlineAd ad) {}
				
				@Override
				public void onCollapsed(InlineAd ad) {
					onEvriRiaEvent(EvriRiaEvent.AD_DISMISSED, null);
				}
				
				@Override
				public void onClicked(InlineAd ad) {
					onEvriRiaEvent(EvriRiaEvent.AD_CLICKED, null);
				}
				
				@Override
				public void onAdLeftApplication(InlineAd ad) {}
			});
			
			// Determine ad size to use
			adSize = InlineAd.AdSize.SMART_BANNER;
			
			// Only exact, case-sensitive names change the size: "LEADERBOARD" maps to LEADERBOARD,
			// while "leaderboard", an unknown name or a missing property leaves SMART_BANNER.
			_adSize = getProperty("adSize", false);
			
			if (_adSize != null) {
				if ("BANNER".equals(_adSize)) {
					adSize = InlineAd.AdSize.BANNER;
				} else if ("FULL_BANNER".equals(_adSize)) {
					adSize = InlineAd.AdSize.FULL_BANNER;
				} else if ("LARGE_BANNER".equals(_adSize)) {
					adSize = InlineAd.AdSize.LARGE_BANNER;
				} else if ("LEADERBOARD".equals(_adSize)) {
					adSize = InlineAd.AdSize.LEADERBOARD;
				} else if ("MEDIUM_RECTANGLE".equals(_adSize)) {
					adSize = InlineAd.AdSize.MEDIUM_RECTANGLE;
				} else if ("SMART_BANNER".equals(_adSize)) {
					adSize = InlineAd.AdSize.SMART_BANNER;
				}
			}
			
			// Supported Orientation
			supportedOrientations = getProperty("supportedOrientations", false);
			
			// Without the property, both orientations are requested.
			if (supportedOrientations == null) {
				supportedOrientations = "portrait,landscape";
			}
			
			// Ad Metadata
			InlineAd.InlineAdMetadata metadata = new InlineAd.InlineAdMetadata();
			
			metadata.setAdSize(adSize);
			metadata.setSupportedOrientations(supportedOrientations);
			
			inlineAd.setRefreshInterval(0);
			inlineAd.request(metadata);
		} catch (Exception e) {
			// Any exception from creating, configuring or requesting the ad becomes the failure
			// flag instead of propagating to the caller.
			EvriRiaLog.w(LOG_TAG, "Error loading partner ad: " + e.getMessage());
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
	protected void terminatePartnerAd() {
		cleanup();
	}
	
	/**
	 * Aborts the pending ad, logging only if the abort fails, then nulls the field so a second
	 * call does nothing.
	 */
	private void cleanup() {
		if (inlineAd != null) {
			inlineAd.abort(new InlineAd.InlineAbortListener() {
				@Override
				public void onAborted(InlineAd ad) {}
				
				@Override
				public void onAbortFailed(InlineAd ad) {
					EvriRiaLog.i(LOG_TAG, "Failed to abort inlineAd");
				}
			});
			
			inlineAd = null;
		}
	}
	
}
