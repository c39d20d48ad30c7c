/*
 * Checks how banners fit the space they are given, how providers follow their Activity's lifecycle
 * and what failures leave behind. The Activity comes from a kept controller, so a test can pause,
 * stop and destroy it. Banner containers are set as its content view at a chosen height and are
 * laid out before the request. Results are the callback names a Caller records, read through await
 * or, where a failure must be immediate, straight from its calls list.
 */
package com.evriria.sdk.adapter;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evriria.sdk.Caller;
import com.evriria.sdk.adapter.asadmob.ASAdMobBannerProvider;
import com.evriria.sdk.adapter.asmytargetsdk.ASMyTargetSdkBannerProvider;
import com.evriria.sdk.adapter.asunity.ASUnityInterstitialProvider;
import com.google.android.gms.ads.AdView;
import com.my.target.ads.MyTargetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Adapters002Test {
    /**
     * Kept so a test can drive the Activity on through pause, stop and destroy.
     */
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = controller.get();

    /**
     * setContentView replaces the previous content view, so each call gives a fresh container, as
     * the loop below relies on.
     */
    private FrameLayout container(int heightDp) {
        FrameLayout container = new FrameLayout(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        // Full width and a height turned from dp to pixels: 50 dp at density 1.5 is 75 px.
        activity.setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(heightDp * density)));
        // Idling runs the pending layout, so the container already has its height when a request
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        return container;
    }

    @Test
    public void adMobBannerLoadsIntoAGroupWithRoomForASmartBanner() throws Exception {
        FrameLayout container = container(50);
        Caller caller = new Caller(activity, "viewGroup", container, "AdMobAdUnitID", "unit-1");
        ASAdMobBannerProvider.getInstance(caller.properties).requestAd();
        assertEquals(asList("attempt", "AD_LOADED", "AD_IMPRESSION"), caller.await("AD_IMPRESSION"));
        assertSame(AdView.class, container.getChildAt(0).getClass());
    }

    @Test
    public void adMobBannerFailsOverWhenTheGroupIsSmallerThanASmartBanner() throws Exception {
        // One dp less than the 50 dp container that succeeds in the test above.
        FrameLayout container = container(49);
        Caller caller = new Caller(activity, "viewGroup", container, "AdMobAdUnitID", "unit-1");
        ASAdMobBannerProvider.getInstance(caller.properties).requestAd();
        // Read without await: the failure must be recorded by the time requestAd returns, and
        // nothing may be added to the container.
        assertEquals(asList("attempt", "failure"), caller.calls);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void myTargetBannerLoadsStartsAndFollowsItsActivity() throws Exception {
        FrameLayout container = container(50);
        Caller caller = new Caller(activity, "viewGroup", container, "MyTargetSlotId", "42");
        ASMyTargetSdkBannerProvider.getInstance(caller.properties).requestAd();
        // This provider is expected to report its impression before its load.
        assertEquals(asList("attempt", "AD_IMPRESSION", "AD_LOADED"), caller.await("AD_LOADED"));
        assertSame(MyTargetView.class, container.getChildAt(0).getClass());
        // After the Activity is destroyed and the looper idled, the container must be empty.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void sharedProvidersKeepOneLifecycleListenerAcrossRequests() throws Exception {
        // Over two rounds of a banner and an interstitial the count must grow by two, one per
        // provider, not one per request.
        int before = Caller.lifecycleListeners(activity.getApplication());
        for (int i = 0; i < 2; i++) {
            Caller banner = new Caller(activity, "viewGroup", container(50), "MyTargetSlotId", "42");
            ASMyTargetSdkBannerProvider.getInstance(banner.properties).requestAd();
            banner.await("AD_LOADED");
            Caller interstitial = new Caller(activity, "UnityGameId", "game-1");
            ASUnityInterstitialProvider.getInstance(interstitial.properties).requestAd();
            interstitial.await("finished");
        }
        assertEquals(before + 2, Caller.lifecycleListeners(activity.getApplication()));
    }

    @Test
    public void myTargetNoAdFailsAndTerminatesThePartnerAd() throws Exception {
        FrameLayout container = container(50);
        // Slot id 0 is expected to get no ad.
        Caller caller = new Caller(activity, "viewGroup", container, "MyTargetSlotId", "0");
        ASMyTargetSdkBannerProvider.getInstance(caller.properties).requestAd();
        assertEquals(asList("attempt", "failure"), caller.await("failure"));
        // Idling lets any posted removal run before the container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void unityInterstitialFetchesShowsAndHides() throws Exception {
        // With a zone id as well, the whole video sequence is expected.
        Caller caller = new Caller(activity, "UnityGameId", "game-1", "UnityZoneId", "zone-1");
        ASUnityInterstitialProvider.getInstance(caller.properties).requestAd();
        assertEquals(asList("attempt", "AD_LOADED", "AD_IMPRESSION", "VIDEO_START", "VIDEO_COMPLETED", "AD_DISMISSED", "finished"),
                caller.await("finished"));
    }

    @Test
    public void unityFailsWithoutAGameIdOrAnActivity() throws Exception {
        Caller noGameId = new Caller(activity);
        ASUnityInterstitialProvider.getInstance(noGameId.properties).requestAd();
        assertEquals(asList("attempt", "failure"), noGameId.await("failure"));

        // An Application as the context must also fail, even with a game id.
        Caller noActivity = new Caller(activity.getApplication(), "UnityGameId", "game-1");
        ASUnityInterstitialProvider.getInstance(noActivity.properties).requestAd();
        assertEquals(asList("attempt", "failure"), noActivity.await("failure"));
    }
}
