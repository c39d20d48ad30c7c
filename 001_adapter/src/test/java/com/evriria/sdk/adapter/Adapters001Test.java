/*
 * Puts each ad network's provider through a single request under Robolectric and checks the
 * callback names its Caller records. For banners it also checks the view left in the container.
 * Every test builds a Caller from the Activity and name and value pairs, passes caller.properties
 * to the provider's getInstance and calls requestAd. It then compares what await returns for a
 * closing callback name with an expected list. JUnit makes a new instance for each test method, so
 * each test gets its own Activity and container.
 */
package com.evriria.sdk.adapter;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evriria.sdk.Caller;
import com.evriria.sdk.adapter.asadcolony.ASAdColonyInterstitialProvider;
import com.evriria.sdk.adapter.asadmob.ASAdMobBannerProvider;
import com.evriria.sdk.adapter.asadmob.ASAdMobInterstitialProvider;
import com.evriria.sdk.adapter.asmillennial.ASMillennialBannerProvider;
import com.evriria.sdk.adapter.asmillennial.ASMillennialInterstitialProvider;
import com.evriria.sdk.adapter.astremor.ASTremorInterstitialProvider;
import com.google.android.gms.ads.AdView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Adapters001Test {
    /**
     * Shared by the two tests that play a video zone's ad; here VIDEO_START comes before
     * AD_IMPRESSION, the reverse of the other video sequences in these tests.
     */
    private static final List<String> SHOWN_VIDEO = asList("attempt", "AD_LOADED", "VIDEO_START", "AD_IMPRESSION", "VIDEO_COMPLETED", "AD_DISMISSED", "finished");
    /**
     * setup() takes the Activity through create, start and resume, so providers get a live,
     * resumed Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Never attached to a window; banner tests pass it as viewGroup and inspect child 0
     * afterwards.
     */
    private final FrameLayout container = new FrameLayout(activity);

    @Test
    public void adMobBannerLoadsIntoTheViewGroup() throws Exception {
        Caller caller = new Caller(activity, "viewGroup", container, "AdMobAdUnitID", "unit-1", "debug", "true", "AdMobDeviceID", "device-1");
        ASAdMobBannerProvider.getInstance(caller.properties).requestAd();
        // A banner has no finished callback, so the wait ends at AD_IMPRESSION, the last name
        // expected.
        assertEquals(asList("attempt", "AD_LOADED", "AD_IMPRESSION"), caller.await("AD_IMPRESSION"));
        // assertSame on the class demands exactly AdView, not a subclass.
        assertSame(AdView.class, container.getChildAt(0).getClass());
    }

    @Test
    public void adMobInterstitialFailsWithoutAndroidIdThenLoadsAndShowsOnceItIsSet() throws Exception {
        Caller first = new Caller(activity, "AdMobAdUnitID", "unit-1", "debug", "true");
        ASAdMobInterstitialProvider.getInstance(first.properties).requestAd();
        // No ANDROID_ID is set in the emulated secure settings yet, and the request is expected to
        // fail right after the attempt.
        assertEquals(asList("attempt", "failure"), first.await("failure"));

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // A second Caller keeps the retry's callbacks apart from those of the failed request.
        Caller second = new Caller(activity, "AdMobAdUnitID", "unit-1", "debug", "true");
        ASAdMobInterstitialProvider.getInstance(second.properties).requestAd();
        // A non-video interstitial: no VIDEO_ names between the impression and the dismissal.
        assertEquals(asList("attempt", "AD_LOADED", "AD_IMPRESSION", "AD_DISMISSED", "finished"), second.await("finished"));
    }

    @Test
    public void adColonyShowsAVideoAdFromAVideoZone() throws Exception {
        // The zones arrive as a JSON array inside a string; the first id carries surrounding
        // spaces and the full video sequence is still expected.
        Caller caller = new Caller(activity, "AdColonyAppID", "app-1", "AdColonyZoneIDs", "[\" video-1 \", \"v4vc-1\"]");
        ASAdColonyInterstitialProvider.getInstance(caller.properties).requestAd();
        assertEquals(SHOWN_VIDEO, caller.await("finished"));
    }

    @Test
    public void adColonyNeedsAV4VCZoneWhenVcIsEnabledAndAVideoZoneOtherwise() throws Exception {
        // The value Caller.lifecycleListeners reports for the Application before any request; the
        // last assertion expects exactly one more.
        int before = Caller.lifecycleListeners(activity.getApplication());
        Caller video = new Caller(activity, "AdColonyAppID", "app-1", "AdColonyZoneIDs", "[\"v4vc-1\"]");
        ASAdColonyInterstitialProvider.getInstance(video.properties).requestAd();
        assertEquals(asList("attempt", "failure"), video.await("failure"));

        // The same lone zone plays once vcEnabled is true.
        Caller rewarded = new Caller(activity, "AdColonyAppID", "app-1", "AdColonyZoneIDs", "[\"v4vc-1\"]", "vcEnabled", "true");
        ASAdColonyInterstitialProvider.getInstance(rewarded.properties).requestAd();
        assertEquals(SHOWN_VIDEO, rewarded.await("finished"));
        // Two requests, the first of them failed, raise the count by one, not two.
        assertEquals(before + 1, Caller.lifecycleListeners(activity.getApplication()));
    }

    @Test
    public void tremorInitializesLoadsAndPlaysItsVideo() throws Exception {
        Caller caller = new Caller(activity, "appId", "app-1");
        ASTremorInterstitialProvider.getInstance(caller.properties).requestAd();
        // AD_IMPRESSION precedes VIDEO_START here, so SHOWN_VIDEO cannot be reused.
        assertEquals(asList("attempt", "AD_LOADED", "AD_IMPRESSION", "VIDEO_START", "VIDEO_COMPLETED", "AD_DISMISSED", "finished"),
                caller.await("finished"));
    }

    @Test
    public void millennialBannerTakesTheAskedSizeAndOrientations() throws Exception {
        Caller caller = new Caller(activity, "viewGroup", container, "placementId", "p-1", "adSize", "LEADERBOARD", "supportedOrientations", "portrait");
        ASMillennialBannerProvider.getInstance(caller.properties).requestAd();
        assertEquals(asList("attempt", "AD_LOADED"), caller.await("AD_LOADED"));
        // Layout params are in pixels, so the 728 dp width is scaled by density: at density 1.5 it
        // is 1092.
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(728 * density), container.getChildAt(0).getLayoutParams().width);
    }

    @Test
    public void millennialBannerFallsBackToASmartBannerForAnUnknownSizeName() throws Exception {
        // The lower-case name banner is not taken as a size; the expected width is MATCH_PARENT
        // rather than a pixel value.
        Caller caller = new Caller(activity, "viewGroup", container, "placementId", "p-1", "adSize", "banner");
        ASMillennialBannerProvider.getInstance(caller.properties).requestAd();
        caller.await("AD_LOADED");
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.getChildAt(0).getLayoutParams().width);
    }

    @Test
    public void millennialInterstitialLoadsShowsAndCloses() throws Exception {
        Caller caller = new Caller(activity, "placementId", "p-2");
        ASMillennialInterstitialProvider.getInstance(caller.properties).requestAd();
        assertEquals(asList("attempt", "AD_LOADED", "AD_IMPRESSION", "AD_DISMISSED", "finished"), caller.await("finished"));
    }

    @Test
    public void millennialInterstitialFailsForAnEmptyPlacement() throws Exception {
        // An empty placementId is expected to end in failure right after the attempt.
        Caller caller = new Caller(activity, "placementId", "");
        ASMillennialInterstitialProvider.getInstance(caller.properties).requestAd();
        assertEquals(asList("attempt", "failure"), caller.await("failure"));
    }
}
