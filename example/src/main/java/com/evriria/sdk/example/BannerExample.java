/*
 * Runs the banner request flow as a JUnit test under Robolectric, and main launches it through
 * JUnitCore. The test builds an Activity and registers an event listener under one controller id.
 * For each provider row it builds the request's properties, gets an instance and calls requestAd.
 * It then spins the main looper until the shared outcome field is set, to "loaded" by the
 * AD_LOADED event or to "failure" by the provider listener, and then either stops or moves on to
 * the next row.
 */
package com.evriria.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.evriria.sdk.EvriRiaEvent;
import com.evriria.sdk.adapter.Provider;
import com.evriria.sdk.adapter.asadmob.ASAdMobBannerProvider;
import com.evriria.sdk.adapter.asmytargetsdk.ASMyTargetSdkBannerProvider;
import com.evriria.sdk.controller.listener.EvriRiaEventListenerLocator;
import com.evriria.sdk.controller.listener.ProviderListener;

import java.time.Duration;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The caller's part, run under Robolectric: an Activity with a banner container asks the banner
 * providers in turn, AdMob then myTarget, until one loads, and prints what it is told.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BannerExample {
    /**
     * Sent as the "controllerId" property, so that events fired for each request reach the
     * listener registered under this id.
     */
    private static final String CONTROLLER_ID = "example-banner";
    /**
     * Written from the request's thread through both listeners and read by the test's wait loop,
     * so it is volatile; null means no answer has come yet.
     */
    private volatile String outcome;

    public static class BannerActivity extends Activity {
        FrameLayout container;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // a strip 32 dp high: less than a smart banner needs on this screen
            container = new FrameLayout(this);
            FrameLayout content = new FrameLayout(this);
            // The height is converted from dp to pixels: at density 2.625, Math.round(32 * 2.625)
            // gives 84 px.
            content.addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    Math.round(32 * getResources().getDisplayMetrics().density)));
            setContentView(content);
        }
    }

    /** Exits when done: Robolectric's main looper thread would keep the JVM running. */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(BannerExample.class);
        if (!result.wasSuccessful()) {
            System.out.println("the example failed: " + result.getFailures());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void askBannerProvidersInTurn() throws Exception {
        BannerActivity activity = Robolectric.buildActivity(BannerActivity.class).setup().get();
        // Runs the main looper through a simulated second before any request is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EvriRiaEventListenerLocator.register(CONTROLLER_ID, event -> {
            System.out.println("  event: " + event);
            if (event == EvriRiaEvent.AD_LOADED) {
                outcome = "loaded";
            }
        });

        // Each row holds a display name, the property key that provider reads its ad id from, and
        // that id.
        String[][] providers = {{"AdMob", "AdMobAdUnitID", "example-unit"}, {"myTarget", "MyTargetSlotId", "1"}};
        for (String[] provider : providers) {
            System.out.println("asking " + provider[0]);
            Properties properties = new Properties();
            properties.put("context", activity);
            properties.put("controllerId", CONTROLLER_ID);
            properties.put("viewGroup", activity.container);
            properties.put("providerListener", new PrintingProviderListener());
            properties.put(provider[1], provider[2]);
            // Reset for each provider, or a failure left by the previous provider would end this
            // wait at once.
            outcome = null;
            try {
                Provider banner = provider[0].equals("AdMob") ? ASAdMobBannerProvider.getInstance(properties)
                        : ASMyTargetSdkBannerProvider.getInstance(properties);
                banner.requestAd();
            } catch (Exception e) {
                System.out.println("  getInstance threw (" + e.getMessage() + "): failing over");
                continue;
            }
            while (outcome == null) {
                // A banner's load is posted to the main looper while the request's thread blocks
                // on it, so the looper must be idled here or no answer would ever come.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            if (outcome.equals("loaded")) {
                // Prints the class of the first view in the container, the view group that holds
                // the loaded banner.
                System.out.println(provider[0] + " shows the banner: " + activity.container.getChildAt(0).getClass().getSimpleName());
                return;
            }
            System.out.println("  " + provider[0] + " failed: failing over");
        }
        System.out.println("no provider had a banner");
    }

    /**
     * An inner class, not a static one, so that a failure can set the enclosing test's outcome.
     */
    private class PrintingProviderListener implements ProviderListener {
        @Override
        public void onProviderAttempt() {
            System.out.println("  provider listener: attempt");
        }

        @Override
        public void onProviderFailure() {
            System.out.println("  provider listener: failure");
            // Ends the wait loop for this provider, so the test fails over to the next row.
            outcome = "failure";
        }

        @Override
        public void onProviderFinished() {
            System.out.println("  provider listener: finished");
        }
    }
}
