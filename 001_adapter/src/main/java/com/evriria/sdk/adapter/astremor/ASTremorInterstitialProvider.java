/*
 * Adapts the Tremor Video SDK, whose calls are all static, to the base interstitial provider
 * through one shared instance. initializePartnerAd registers a state listener and initializes the
 * SDK with the appId property. loadPartnerAd and showPartnerAd then call TremorVideo directly,
 * while the listener turns SDK callbacks into flag changes and EvriRia events. configureRequest
 * clears the six flags before each request, the hasPartnerAd methods report them, and
 * terminatePartnerAd stops the SDK.
 */
package com.evriria.sdk.adapter.astremor;

import android.app.Activity;

import com.evriria.sdk.EvriRiaEvent;
import com.evriria.sdk.adapter.AbstractCustomInterstitialProvider;
import com.evriria.sdk.utils.EvriRiaLog;
import com.tremorvideo.sdk.android.videoad.TremorAdStateListener;
import com.tremorvideo.sdk.android.videoad.TremorVideo;

import java.util.Properties;

import org.json.JSONException;

public class ASTremorInterstitialProvider extends AbstractCustomInterstitialProvider {

	private static final String LOG_TAG = ASTremorInterstitialProvider.class.getName();
	private static ASTremorInterstitialProvider instance = null;
	private static Object monitor = new Object();
	private boolean adInitialized = false;
	private boolean adFailedToLoad = false;
	private boolean adFailedToShow = false;
	private boolean adLoaded = false;
	private boolean adShown = false;
	private boolean adSkipped = false;
	
	/**
	 * The partner class name is checked before locking; the first call under monitor builds and
	 * initializes the instance, and later calls reconfigure it.
	 */
	public static ASTremorInterstitialProvider getInstance(Properties props) throws JSONException {
		checkDependency("com.tremorvideo.sdk.android.videoad.TremorVideo");
		
		synchronized (monitor) {
			if (instance == null) {
				instance = new ASTremorInterstitialProvider();
				instance.initNewInstance(props);
			} else {
				instance.initExistingInstance(props);
			}
		}
		
		return instance;
	}
	
	private ASTremorInterstitialProvider() {
		super("Tremor", 6000l);
	}
	
	/**
	 * Every flag is cleared, so hasPartnerAdInitialized reports false until sdkInitialized fires
	 * again, and a skip from an earlier ad cannot suppress this one's completion event.
	 */
	protected void configureRequest(Properties props) {
		super.configureRequest(props);
		
		adInitialized = false;
		adFailedToLoad = false;
		adFailedToShow = false;
		adLoaded = false;
		adShown = false;
		adSkipped = false;
	}
	
	@Override
	protected void initializePartnerAd() throws JSONException {
		if (!(this.getContext() instanceof Activity)) {
			throw new IllegalArgumentException("Context is not of type Activity.  Failing over.");
		}
		
		// The listener is registered before TremorVideo.initialize, so the sdkInitialized callback
		// that sets adInitialized has a receiver.
		TremorVideo.setAdStateListener(new TremorAdStateListener() {
			@Override
			public void sdkInitialized() {
				adInitialized = true;
			}
			
			@Override
			public void adStart() {}
			
			@Override
			public void adComplete(boolean value, int eventCode) {
				// A completed ad raises VIDEO_COMPLETED only when adSkipped was not set since the
				// last configureRequest, then always AD_DISMISSED; for example, a skipped video
				// yields just AD_DISMISSED.
				if (value == true) {
					if (!adSkipped) {
						onEvriRiaEvent(EvriRiaEvent.VIDEO_COMPLETED, null);
					}
					onEvriRiaEvent(EvriRiaEvent.AD_DISMISSED, null);
					adShown = true;
				} else {
					String errorInfo = "";
					// An eventCode of 0 logs that no ad was available, and a negative code logs a
					// show error; any positive code logs an empty reason but still marks the show
					// failed.
					if (eventCode == 0) {
						errorInfo = "No ad was available at the time";
					} else if (eventCode < 0) {
						errorInfo = "An ad was returned but an error occured tyring to show it";
					}
					
					EvriRiaLog.d(LOG_TAG, "Tremor ad failed: " + errorInfo);
					adFailedToShow = true;
				}
			}
			
			@Override
			public void adReady(boolean value) {
				// One boolean sets both flags: adReady(true) marks loaded, and adReady(false)
				// marks failed to load.
				adLoaded = value;
				adFailedToLoad = !value;
			}
			
			@Override
			public void adSkipped() {
				adSkipped = true;
			}
			
			@Override
			public void adClickThru() {
				onEvriRiaEvent(EvriRiaEvent.AD_CLICKED, null);
			}
			
			@Override
			public void adImpression() {
				onEvriRiaEvent(EvriRiaEvent.AD_IMPRESSION, null);
			}
			
			@Override
			public void adVideoStart(int value) {
				onEvriRiaEvent(EvriRiaEvent.VIDEO_START, null);
			}
			
			@Override
			public void adVideoFirstQuartile(int value) {}
			
			@Override
			public void adVideoMidPoint(int value) {}
			
			@Override
			public void adVideoThirdQuartile(int value) {}
			
			@Override
			public void adVideoComplete(int value) {}
			
			@Override
			public void leftApp() {}
		});
		
		String appId = getProperty("appId", true);
		
		TremorVideo.initialize(getContext(), appId);
	}
	
	@Override
	protected boolean hasPartnerAdInitialized() {
		return adInitialized;
	}
	
	@Override
	protected boolean hasPartnerAdFailedToInitialize() {
		return false;
	}

	@Override
	protected void loadPartnerAd() {
		try {
			// Only a thrown exception is recorded here; the load result arrives later through
			// adReady.
			TremorVideo.loadAd();
		} catch (Exception e) {
			EvriRiaLog.d(LOG_TAG, "Exception loading Tremor ad: " + e.getMessage());
			adFailedToLoad = true;
		}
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
		try {
			// If the context is not an Activity, the cast throws and the catch below records a
			// show failure, as it does when showAd returns false.
			if (TremorVideo.showAd((Activity)getContext(), 1)) {
				adShown = true;
			} else {
				EvriRiaLog.d(LOG_TAG, "Partner ad failed to show: No Ad Ready.");
				adFailedToShow = true;
			}
		} catch (Exception e) {
			EvriRiaLog.w(LOG_TAG, "Exception showing Tremor ad: " + e.getMessage());
			adFailedToShow = true;
		}
	}
	
	@Override
	protected boolean hasPartnerAdShown() {
		return adShown;
	}
	
	@Override
	protected boolean hasPartnerAdFailedToShow() {
		return adFailedToShow;
	}
	
	@Override
	protected void terminatePartnerAd() {
		// The flags keep their values until the next configureRequest clears them.
		TremorVideo.stop();
	}
	
}
