/*
 * Tests the MRAID web view together with the banner listener and the bridge, from markup injection
 * and the ready handshake through resize, expand and close. Each test builds its own view and
 * fetches the bridge that the view registered under mraidBridge. It then calls the bridge
 * directly, as page script would. The listener posts view changes to the main looper, so tests
 * idle before checking state or layout, and they read started intents back from the Activity's
 * shadow.
 */
package com.evriria.sdk.view.component;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evriria.sdk.Caller;
import com.evriria.sdk.adapter.asaerserv.mraid.MraidEvent;
import com.evriria.sdk.adapter.asaerserv.mraid.MraidState;
import com.evriria.sdk.controller.listener.MraidBannerJavascriptInterfaceListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ASMraidWebViewTest {
    /**
     * The script the view is expected to evaluate once its page finishes, ending with the
     * stateChange to default and fireReady.
     */
    private static final String READY_JS = "mraid.setSupports(true,true,true,false,true);mraid.getCurrentPosition();"
            + "mraid.fireEvent('stateChange','default');mraid.fireReady();";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout container = new FrameLayout(activity);
    /**
     * The listener is built with this caller's controllerId, and the caller's recorded calls are
     * where the tests look for fired events.
     */
    private final Caller caller = new Caller(activity);
    private final ASMraidWebView view = new ASMraidWebView(activity,
            new MraidBannerJavascriptInterfaceListener(caller.properties.getProperty("controllerId")));
    private final ShadowWebView shadow = shadowOf(view);
    /**
     * The object the view registered for script, called here directly in place of page script.
     */
    private final MraidJavascriptInterface bridge = (MraidJavascriptInterface) shadow.getJavascriptInterface("mraidBridge");
    private final List<String> orientations = new ArrayList<String>();

    /**
     * Returns the markup as the shadow received it, after the view's processing, so tests can
     * inspect the injected script.
     */
    private String load(String markup) {
        view.loadDataWithBaseURL(null, markup, "text/html", "UTF-8", null);
        return shadow.getLastLoadDataWithBaseURL().data;
    }

    /** Shows the banner, 320 by 50 dp, as the host does. */
    private void show() {
        float density = activity.getResources().getDisplayMetrics().density;
        // Setting the container as the content view gives the banner a real parent and index for
        // close to put it back into.
        activity.setContentView(container);
        container.addView(view, new FrameLayout.LayoutParams(Math.round(320 * density), Math.round(50 * density)));
        load("<html><head></head><body>ad</body></html>");
        // Simulates the page finishing so the handshake runs; idle then runs posted work such as
        // sizeChange.
        shadow.getWebViewClient().onPageFinished(view, null);
        idle();
    }

    private static void idle() {
        // Runs the main looper's queued tasks, so changes the listener posted take effect before
        // assertions.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    private Intent started() {
        // Takes the next intent the Activity was asked to start, so consecutive calls read
        // successive intents in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheAdWithTheScriptAndTellsItAndTheHostItIsReady() {
        // The text before <body> is the head, and the injected script is expected right after
        // <head>.
        String script = load("<html><head></head><body>ad</body></html>").split("<body>")[0];
        assertTrue(script.startsWith("<html><head><script>var mraid = {"));
        shadow.getWebViewClient().onPageFinished(view, null);
        // Checked before idling: the handshake is already evaluated, and AD_IMPRESSION then
        // MRAID_READY are recorded.
        assertEquals(READY_JS, shadow.getLastEvaluatedJavascript());
        assertEquals(asList("AD_IMPRESSION", "MRAID_READY"), caller.calls);
        idle();
        // The posted sizeChange reports 0,0 because this view was never added to a layout.
        assertEquals("mraid.fireEvent('sizeChange',0,0);", shadow.getLastEvaluatedJavascript());

        // A navigation from the page is taken over, returning true, and opened as an ACTION_VIEW
        // intent instead of loading in the view.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "https://ads.example/landing"));
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://ads.example/landing", browser.getDataString());
    }

    @Test
    public void putsTheScriptAfterBodyAfterTheHtmlTagOrInFrontAndNeutralizesMraidJs() {
        assertTrue(load("<body>ad</body>").startsWith("<body><script>var mraid"));
        assertTrue(load("<html lang=\"en\">ad</html>").startsWith("<html lang=\"en\"><script>var mraid"));
        // No body or html tag here, so the script goes in front; the mraid.js script tag is
        // rewritten to point at replacement.
        String bare = load("<script src=\"mraid.js\"></script>ad");
        assertTrue(bare.startsWith("<script>var mraid"));
        assertTrue(bare.endsWith("</script><script src='replacement'></script>ad"));
    }

    @Test
    public void bridgeAnswersTheScriptsQueriesInDp() throws Exception {
        show();
        assertEquals("default", bridge.getState());
        assertEquals("2.0", bridge.getVersion());
        assertEquals("inline", bridge.getPlacementType());
        JSONObject position = new JSONObject(bridge.getCurrentPosition());
        // Relies on JSONObject keeping the string's key order, which toDpJson writes as x, y,
        // width, height.
        assertEquals(asList("x", "y", "width", "height"), asList(position.names().join(",").replace("\"", "").split(",")));
        float density = activity.getResources().getDisplayMetrics().density;
        // Screen width in dp is the display width in pixels over density, rounded as the bridge
        // rounds it.
        assertEquals(Math.round(activity.getResources().getDisplayMetrics().widthPixels / density),
                new JSONObject(bridge.getScreenSize()).getInt("width"));
        // Once laid out, the root is at least as tall as the 50 dp banner.
        assertTrue(new JSONObject(bridge.getMaxSize()).getInt("height") >= 50);
    }

    @Test
    public void bridgeOpensTheBrowserTheVideoPlayerAndTheCalendar() {
        show();
        bridge.open("https://ads.example/open");
        assertEquals("https://ads.example/open", started().getDataString());

        bridge.playVideo("https://ads.example/clip.mp4");
        Intent video = started();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());

        // Only description, location and start are given; the description becomes the calendar
        // title.
        bridge.createCalendarEvent("{\"description\":\"Launch\",\"location\":\"Hall\",\"start\":\"2011-03-24T09:00-08:00\"}");
        Intent calendar = started();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Launch", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // The expected milliseconds apply the string's own -08:00 offset, so the result does not
        // depend on the test machine's time zone.
        assertEquals(1300986000000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void storesAPictureOnlyWhereStorageMayBeWritten() {
        show();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        bridge.storePicture("https://ads.example/picture.png");
        // Without the permission no download is queued.
        assertEquals(0, shadowOf(downloads).getRequestCount());

        // Granted on the Application, which is what checkCallingOrSelfPermission sees.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge.storePicture("https://ads.example/picture.png");
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void resizesAndClosesBackToDefaultThenHides() {
        show();
        // 300 by 250 dp with a 10, 20 dp offset, converted to pixels by the listener.
        bridge.resize("{\"width\":300,\"height\":250,\"offsetX\":10,\"offsetY\":20}");
        idle();
        float density = activity.getResources().getDisplayMetrics().density;
        assertSame(MraidState.RESIZED, view.getMraidState());
        assertEquals(Math.round(250 * density), view.getLayoutParams().height);
        // Translation is a float in pixels; the 0.5 tolerance covers the rounding in toPixels.
        assertEquals(20 * density, view.getTranslationY(), 0.5);

        bridge.close();
        idle();
        assertSame(MraidState.DEFAULT, view.getMraidState());
        // Close restores the 50 dp height saved while the banner was still DEFAULT, and clears the
        // offset.
        assertEquals(Math.round(50 * density), view.getLayoutParams().height);
        assertEquals(0, view.getTranslationY(), 0);

        // A second close, now from DEFAULT, hides the view instead.
        bridge.close();
        idle();
        assertSame(MraidState.HIDDEN, view.getMraidState());
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void expandsTheBannerToTheContentWithACloseControlThatClosesIt() {
        show();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // undefined is the string the script passes for no url, so the banner itself moves into
        // content.
        bridge.expand("{\"useCustomClose\":false}", "undefined");
        idle();
        assertSame(MraidState.EXPANDED, view.getMraidState());
        assertSame(content, view.getParent());
        // The close Button is the last child added to content.
        Button close = (Button) content.getChildAt(content.getChildCount() - 1);
        close.performClick();
        idle();
        assertSame(MraidState.DEFAULT, view.getMraidState());
        assertSame(container, view.getParent());
        // Only the container remains in content once the banner is back and the Button is removed.
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void expandsAUrlIntoASecondViewWhoseCloseRemovesIt() {
        show();
        // With custom close no Button is added, so the last child of content is the second view.
        bridge.useCustomClose(true);
        ViewGroup content = activity.findViewById(android.R.id.content);
        bridge.expand("{}", "https://ads.example/expanded");
        idle();
        assertSame(MraidState.EXPANDED, view.getMraidState());
        ASMraidWebView expanded = (ASMraidWebView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("https://ads.example/expanded", shadowOf(expanded).getLastLoadedUrl());
        // The second view reports EXPANDED itself once its page finishes, not DEFAULT.
        shadowOf(expanded).getWebViewClient().onPageFinished(expanded, null);
        assertSame(MraidState.EXPANDED, expanded.getMraidState());

        MraidJavascriptInterface expandedBridge = (MraidJavascriptInterface) shadowOf(expanded).getJavascriptInterface("mraidBridge");
        // A close through the second view's bridge reaches the banner's listener, which removes
        // that view and restores the banner.
        expandedBridge.close();
        idle();
        assertSame(MraidState.DEFAULT, view.getMraidState());
        assertNull(expanded.getParent());
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void hostUpdatesStateViewabilityEventsAndClosesAnExpandedBanner() {
        show();
        view.updateMraidState(MraidState.HIDDEN);
        assertEquals("mraid.fireEvent('stateChange','hidden');", shadow.getLastEvaluatedJavascript());
        view.fireViewableChange(false);
        assertEquals("mraid.fireEvent('viewableChange',false);", shadow.getLastEvaluatedJavascript());
        // Arguments are written as JavaScript literals: numbers bare, strings in single quotes.
        view.fireEvent(MraidEvent.SIZE_CHANGE, new Object[] {320, "50"});
        assertEquals("mraid.fireEvent('sizeChange',320,'50');", shadow.getLastEvaluatedJavascript());

        view.updateMraidState(MraidState.DEFAULT);
        // A null url also expands the banner itself.
        bridge.expand("{}", null);
        idle();
        // The host can end the expansion directly, with the same result as the close control.
        view.onExpandedBannerClose();
        assertSame(MraidState.DEFAULT, view.getMraidState());
        assertSame(container, view.getParent());
    }

    @Test
    public void tellsTheOrientationListenerAndRejectsPropertiesWithoutForceOrientation() throws Exception {
        // The lambda records each call as the allow flag and the forced orientation.
        view.setOnSetOrientationPropertiesListener((allow, force) -> orientations.add(allow + " " + force));
        bridge.setOrientationProperties("{\"allowOrientationChange\":false,\"forceOrientation\":\"landscape\"}");
        bridge.setOrientationProperties("{\"allowOrientationChange\":true}");
        // No entry is expected for the call that lacks forceOrientation, and true none comes ahead
        // of false landscape.
        assertEquals(asList("true none", "false landscape"), orientations);
    }
}
