/*
 * Hosts MRAID ad markup in a WebView: processData injects a JavaScript mraid object into the page,
 * and that object forwards calls to the Java listener through the interface registered as
 * mraidBridge. When a page finishes loading, the view pushes supported features and the first
 * position into the script, moves from LOADING to DEFAULT or EXPANDED, fires ready, and reports
 * impression and ready events to the listener. Later state, viewability and other events travel
 * the other way as generated mraid.fireEvent calls run by WebViewJSRunner. Orientation properties
 * sent by the ad are cached here and passed to an optional listener, which also gets the cached
 * values as soon as it is attached. Every navigation the page attempts is handed to an external
 * browser instead of loading in place.
 */
package com.evriria.sdk.view.component;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.evriria.sdk.EvriRiaEvent;
import com.evriria.sdk.adapter.asaerserv.mraid.MraidEvent;
import com.evriria.sdk.adapter.asaerserv.mraid.MraidState;
import com.evriria.sdk.controller.command.LaunchBrowserCommand;
import com.evriria.sdk.controller.listener.MraidBannerJavascriptInterfaceListener;
import com.evriria.sdk.controller.listener.MraidJavascriptInterfaceListener;
import com.evriria.sdk.controller.listener.OnSetOrientationPropertiesListener;
import com.evriria.sdk.utils.EvriRiaLog;
import com.evriria.sdk.utils.WebViewJSRunner;

import org.json.JSONException;
import org.json.JSONObject;

public class ASMraidWebView extends ASWebView {
    public static final String MRAID_BANNER_VIEW_ID_KEY = "mraidBannerViewId";

    /**
     * Shared with the JS bridge: the constructor registers this view with it and wraps it in the
     * mraidBridge interface, so calls from the page and calls from this class reach the same
     * object.
     */
    private MraidJavascriptInterfaceListener mraidJavascriptInterfaceListener;
    /**
     * Stays LOADING until the first onPageFinished moves it to DEFAULT or EXPANDED; getMraidState
     * reports this cached value.
     */
    private MraidState mraidState = MraidState.LOADING;
    private OnSetOrientationPropertiesListener onSetOrientationPropertiesListener;
    /**
     * These defaults match the injected script's orientationProperties defaults, so a listener
     * attached before the ad sets anything sees the same values the page reports.
     */
    private boolean allowOrientationChange = true;
    private String forceOrientation = "none";

    /**
     * Chooses EXPANDED rather than DEFAULT as the state reported when the page finishes loading;
     * it is only ever switched on, never back off.
     */
    private boolean isExpandedBannerWithUrl = false;

    /**
     * Must be called before the page finishes loading to affect the state that onPageFinished
     * reports.
     */
    public void setIsExpandedBannerWithUrl() {
        this.isExpandedBannerWithUrl = true;
    }

    public ASMraidWebView(Context context, MraidJavascriptInterfaceListener mraidJavascriptInterfaceListener) {
        super(context);
        this.mraidJavascriptInterfaceListener = mraidJavascriptInterfaceListener;
        mraidJavascriptInterfaceListener.setAdView(this);
        // The name mraidBridge must match the global the injected script calls, e.g.
        // mraid.getState() calls mraidBridge.getState().
        addJavascriptInterface(new MraidJavascriptInterface(context, mraidJavascriptInterfaceListener), "mraidBridge");
        // Fills the parent RelativeLayout in both directions.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The JS runs as one string in this order: setSupports, then getCurrentPosition,
                // which stores the first position as defaultPosition, then the stateChange event,
                // then fireReady, which marks the ad viewable and calls the ready listeners.
                if (isExpandedBannerWithUrl) {
                    updateMraidState(MraidState.EXPANDED, SET_SUPPORTS + SET_DEFAULT_POSITION, FIRE_READY);
                } else {
                    updateMraidState(MraidState.DEFAULT, SET_SUPPORTS + SET_DEFAULT_POSITION, FIRE_READY);
                }
                // The impression and ready events go to the Java listener after the page-side
                // ready event has been queued.
                ASMraidWebView.this.mraidJavascriptInterfaceListener.fireMraidEvent(EvriRiaEvent.AD_IMPRESSION);
                ASMraidWebView.this.mraidJavascriptInterfaceListener.fireMraidEvent(EvriRiaEvent.MRAID_READY);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Logs only; the resource still loads as usual.
                EvriRiaLog.d(getClass().getName(), "Loading resource: " + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                EvriRiaLog.d(getClass().getName(), "Loading URL: " + url);

                // Every URL the page navigates to opens through LaunchBrowserCommand, and
                // returning true keeps the WebView itself from loading it.
                new LaunchBrowserCommand(getContext(), url).execute();
                return true;
            }
        });
    }

    @Override
    protected String processData(String data) {
        // Neutralize references to an external mraid.js so the injected mraid object is used instead.
        data = data.replaceFirst("['\"]mraid\\.js['\"]", "'replacement'");

        // Only the first match of one marker is used, tried in this order: an exact "<head>", an
        // exact "<body>", any opening html tag, else the start of the document. A head with
        // attributes such as "<head id='x'>" does not match the first test and falls through to
        // the next.
        if (data.contains("<head>")) {
            data = data.replaceFirst("<head>", "<head>" + MRAID);
        } else if (data.contains("<body>")) {
            data = data.replaceFirst("<body>", "<body>" + MRAID);
        } else if (data.contains("<html")) {
            // $0 puts the matched tag back before the script, so "<html lang=\"en\">" becomes
            // "<html lang=\"en\"><script>...".
            data = data.replaceFirst("<html[^>]*>", "$0" + MRAID);
        } else {
            // With no recognised marker the script goes first, so it is defined before any of the
            // ad's markup runs.
            data = MRAID + data;
        }
        return data;
    }

    public MraidJavascriptInterfaceListener getMraidJavascriptInterfaceListener() {
        return mraidJavascriptInterfaceListener;
    }

    /**
     * Calls the new listener at once with the cached values, so one attached after the ad called
     * setOrientationProperties still learns them; passing null stops later notifications.
     */
    public void setOnSetOrientationPropertiesListener(OnSetOrientationPropertiesListener onSetOrientationPropertiesListener) {
        this.onSetOrientationPropertiesListener = onSetOrientationPropertiesListener;
        if (onSetOrientationPropertiesListener != null) {
            onSetOrientationPropertiesListener.onSetOrientationProperties(allowOrientationChange, forceOrientation);
        }
    }

    public MraidState getMraidState() {
        return mraidState;
    }

    // supported features
    private final boolean supportsSms = true;
    private final boolean supportsTel = true;
    /**
     * Calendar support is reported only on ICE_CREAM_SANDWICH or later.
     */
    private final boolean supportsCalendar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    /**
     * Checked once, when the view is built; a permission granted later is not reflected in what
     * the page is told.
     */
    private final boolean supportsStorePicture = getContext().checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    private final boolean supportsInlineVideo = true;

    // common inline scripts
    private final String SET_SUPPORTS = "mraid.setSupports(" + supportsSms + "," + supportsTel + "," + supportsCalendar + ","
            + supportsStorePicture + "," + supportsInlineVideo + ");";
    /**
     * The first call to the script's getCurrentPosition also records defaultPosition, which
     * getDefaultPosition returns from then on.
     */
    private final String SET_DEFAULT_POSITION = "mraid.getCurrentPosition();";
    private final String FIRE_READY = "mraid.fireReady();";

    // mraid loaded on to the page
    private static final String MRAID = "<script>var mraid = {\n" +
            "\teventsListeners: {\n" +
            "\t\tready: [],\n" +
            "    error: [],\n" +
            "    stateChange: [],\n" +
            "\t\tviewableChange: [],\n" +
            "\t\tsizeChange: []\n" +
            "  },\n" +
            "\n" +
            "\tviewable: false,\n" +
            "\n" +
            "  defaultPosition: undefined,\n" +
            "\n" +
            "\tresizeProperties: {\n" +
            "\t\twidth: undefined,\n" +
            "\t\theight: undefined,\n" +
            "\t\toffsetX: undefined,\n" +
            "\t\toffsetY: undefined,\n" +
            "\t\tcustomClosePosition: 'top-right',\n" +
            "\t\tallowOffscreen: true\n" +
            "\t},\n" +
            "\n" +
            "\texpandProperties: {\n" +
            "    width: undefined,\n" +
            "\t\theight: undefined,\n" +
            "\t\tuseCustomClose: false,\n" +
            "\t\tisModal: true\n" +
            "\t},\n" +
            "\n" +
            "\torientationProperties: {\n" +
            "    allowOrientationChange: true,\n" +
            "\t\tforceOrientation: 'none'\n" +
            "  },\n" +
            "\n" +
            "\tsupports: {\n" +
            "    sms: false,\n" +
            "    tel: false,\n" +
            "    calendar: false,\n" +
            "    storePicture: true,\n" +
            "    inlineVideo: false\n" +
            "  },\n" +
            "\n" +
            "  getState: function() { return mraidBridge.getState(); }, \n" +
            "\n" +
            "  getVersion: function() { return mraidBridge.getVersion(); },\n" +
            "\n" +
            "  addEventListener: function(event, listener) { \n" +
            "    for(var eventListener in this.eventsListeners[event]) {\n" +
            "      if (this.eventsListeners[event][eventListener] === listener) return;\n" +
            "    }\n" +
            "    this.eventsListeners[event].push(listener);\n" +
            "\t\tconsole.log('adding ' + event + ' listener');\n" +
            "  },\n" +
            "\n" +
            "  removeEventListener: function(event, listener) {\n" +
            "\t\tif(listener == undefined)\n" +
            "\t\t\tthis.eventsListeners[event] = [];\n" +
            "\t\telse {\n" +
            "      var eventListeners = this.eventsListeners[event]\n" +
            "      var i = eventListeners.indexOf(listener)\n" +
            "      if (i !== -1) {\n" +
            "        eventListeners.splice(i,1);\n" +
            "      }\n" +
            "\t\t}\n" +
            "  },\n" +
            "\n" +
            "  fireEvent: function(event) {\n" +
            "    console.log('firing event: ' + event);\n" +
            "    var eventListeners = this.eventsListeners[event];\n" +
            "    var args = Array.prototype.slice.call(arguments);\n" +
            "    args.shift();\n" +
            "\t\tif(event == 'viewableChange')\n" +
            "\t\t\tthis.viewable = args[0];\n" +
            "\n" +
            "    if(eventListeners) {\n" +
            "      for (var i = 0; i < eventListeners.length; i++) {\n" +
            "        eventListeners[i].apply(null, args);\n" +
            "      }\n" +
            "    }\n" +
            "  }, \n" +
            "\n" +
            "  createCalendarEvent: function(calendarEvent) { mraidBridge.createCalendarEvent(JSON.stringify(calendarEvent)); },\n" +
            "\n" +
            "  getPlacementType: function() { return mraidBridge.getPlacementType(); },\n" +
            "\n" +
            "  storePicture: function(url) { mraidBridge.storePicture(url); },\n" +
            "\n" +
            "  supports: function(feature) { \n" +
            "    return this.supports[feature];\n" +
            "  },\n" +
            "\n" +
            "  setSupports: function(sms, tel, calendar, storePicture, inlineVideo) {\n" +
            "    this.supports.sms = sms;\n" +
            "    this.supports.tel = tel;\n" +
            "    this.supports.calendar = calendar;\n" +
            "    this.supports.storePicture = storePicture;\n" +
            "    this.supports.inlineVideo = inlineVideo;\n" +
            "  },\n" +
            "\n" +
            "  fireReady: function() {\n" +
            "    this.viewable = true;\n" +
            "    this.fireEvent('ready');\n" +
            "  },\n" +
            "\n" +
            "  isViewable: function() { return this.viewable; },\n" +
            "\n" +
            "  close: function() { mraidBridge.close(); },\n" +
            "\n" +
            "  getScreenSize: function() { return JSON.parse(mraidBridge.getScreenSize()); },\n" +
            "\n" +
            "  getMaxSize: function() { return JSON.parse(mraidBridge.getMaxSize()); },\n" +
            "\n" +
            "  getCurrentPosition: function() { \n" +
            "\t\tvar position = JSON.parse(mraidBridge.getCurrentPosition());\n" +
            "    if(this.defaultPosition == undefined)\n" +
            "\t\t\tthis.defaultPosition = position;\n" +
            "\t\treturn position;\n" +
            "\t},\n" +
            "\n" +
            "  getDefaultPosition: function() { return this.defaultPosition; },\t\n" +
            "\n" +
            "\tgetResizeProperties: function() { return this.resizeProperties; },\n" +
            "\n" +
            "\tsetResizeProperties: function(properties) {\n" +
            "    if(properties.width != undefined)\tthis.resizeProperties.width = properties.width;\n" +
            "    if(properties.height != undefined)\tthis.resizeProperties.height = properties.height;\n" +
            "    if(properties.offsetX != undefined)\tthis.resizeProperties.offsetX = properties.offsetX;\n" +
            "    if(properties.offsetY != undefined)\tthis.resizeProperties.offsetY = properties.offsetY;\n" +
            "    if(properties.customClosePosition != undefined)\t{\n" +
            "\t\t\tif(properties.customClosePosition == 'top-left' ||\n" +
            "\t\t\t  properties.customClosePosition == 'center' ||\n" +
            "\t\t\t  properties.customClosePosition == 'bottom-left' ||\n" +
            "\t\t\t  properties.customClosePosition == 'bottom-right' ||\n" +
            "\t\t\t  properties.customClosePosition == 'top-center' ||\n" +
            "\t\t\t  properties.customClosePosition == 'bottom-center')\n" +
            "\t\t\t  this.resizeProperties.customClosePosition = properties.customClosePosition;\n" +
            "\t\t\telse\n" +
            "\t\t\t\tthis.resizeProperties.customClosePosition = 'top-right';\n" +
            "\t\t}\n" +
            "    if(properties.allowOffscreen != undefined)\tthis.resizeProperties.allowOffscreen = properties.allowOffscreen;\n" +
            "\t},\n" +
            "\n" +
            "\tresize: function() { mraidBridge.resize(JSON.stringify(this.resizeProperties)); },\n" +
            "\n" +
            "\tgetExpandProperties: function() { return this.expandProperties; }, \n" +
            "\n" +
            "\tsetExpandProperties: function(properties) {\n" +
            "    if(properties.width != undefined)\tthis.expandProperties.width = properties.width;\n" +
            "    if(properties.height != undefined)\tthis.expandProperties.height = properties.height;\n" +
            "    if(properties.useCustomClose != undefined)\tthis.expandProperties.useCustomClose = properties.useCustomClose;\n" +
            "  },\n" +
            "\n" +
            "\texpand: function(url) { \n" +
            "\t  mraidBridge.expand(JSON.stringify(this.expandProperties), url);\n" +
            "\t},\n" +
            "\n" +
            "\topen: function(url) { mraidBridge.open(url); },\n" +
            "\n" +
            "\tuseCustomClose: function(b) { \n" +
            "\t\tthis.expandProperties.useCustomClose = b;\n" +
            "\t  mraidBridge.useCustomClose(b);\n" +
            "\t},\n" +
            "\n" +
            "\tplayVideo: function(url) { mraidBridge.playVideo(url); },\n" +
            "\n" +
            "\tgetOrientationProperties: function() { return this.orientationProperties; },\n" +
            "\n" +
            "\tsetOrientationProperties: function(properties) {\n" +
            "\t\tif(properties.allowOrientationChange != undefined) this.orientationProperties.allowOrientationChange = properties.allowOrientationChange;\n" +
            "\t\tif(properties.forceOrientation != undefined) this.orientationProperties.forceOrientation = properties.forceOrientation;\n" +
            "\t\tmraidBridge.setOrientationProperties(JSON.stringify(this.orientationProperties));\n" +
            "\t}\n" +
            "\n" +
            "\t\t\t\t\t\t\n" +
            "};\n" +
            "</script>";

    /**
     * Same state change with no extra script before or after the stateChange event.
     */
    public void updateMraidState(MraidState mraidState) {
        updateMraidState(mraidState, "", "");
    }

    /**
     * beforeJs and afterJs are joined around the event call and run as one string; pass empty
     * strings for none. For example, with DEFAULT the middle part is mraid.fireEvent('<state
     * name>'-style call built by eventJs with the state's name as its one quoted argument.
     */
    public void updateMraidState(MraidState mraidState, String beforeJs, String afterJs) {
        // The cached state changes before the script runs, so getMraidState already reports the
        // new state while the page is still handling the event.
        this.mraidState = mraidState;
        String js = eventJs(MraidEvent.STATE_CHANGE, mraidState.getName());
        WebViewJSRunner.runIt(this,  beforeJs + js + afterJs);
        // Only RESIZED, EXPANDED and DEFAULT tell the listener about a size change; LOADING and
        // any other state do not.
        if (mraidState == MraidState.RESIZED || mraidState == MraidState.EXPANDED || mraidState == MraidState.DEFAULT) {
            mraidJavascriptInterfaceListener.onSizeChange();
        }
    }

    /**
     * Requires the listener to be a MraidBannerJavascriptInterfaceListener; any other listener
     * type makes the cast throw ClassCastException.
     */
    public void onExpandedBannerClose() {
        ((MraidBannerJavascriptInterfaceListener) mraidJavascriptInterfaceListener).closeResizedBanner();
    }

    /**
     * Both keys must be present with the right types, or getBoolean or getString throws
     * JSONException; the fields are assigned one at a time, so a missing forceOrientation leaves
     * allowOrientationChange already updated and the listener not called.
     */
    public void setOrientationProperties(JSONObject orientationProperties) throws JSONException {
        allowOrientationChange = orientationProperties.getBoolean("allowOrientationChange");
        forceOrientation = orientationProperties.getString("forceOrientation");
        if (onSetOrientationPropertiesListener != null) {
            onSetOrientationPropertiesListener.onSetOrientationProperties(allowOrientationChange, forceOrientation);
        }
    }

    /**
     * The boolean reaches JS unquoted, and the injected fireEvent copies that first argument into
     * mraid.viewable when the event name is viewableChange.
     */
    public void fireViewableChange(boolean viewableState) {
        WebViewJSRunner.runIt(this, eventJs(MraidEvent.VIEWABLE_CHANGE, viewableState));
    }

    /**
     * The array is passed straight in as the varargs, so each element becomes one argument of the
     * page event; a null array fails in formatArgs.
     */
    public void fireEvent(MraidEvent event, Object[] args) {
        WebViewJSRunner.runIt(this, eventJs(event, args));
    }

    /**
     * For example, an event with arguments 5 and "a" becomes mraid.fireEvent('<event
     * name>',5,'a'); with no arguments nothing follows the name.
     */
    private static String eventJs(MraidEvent event, Object... args) {
        return "mraid.fireEvent('" + event.getName() + "'" + formatArgs(args) + ");";
    }

    /**
     * Each argument is preceded by its own comma so the result can follow the event name directly;
     * an empty array gives an empty string.
     */
    private static String formatArgs(Object[] args) {
        String result = "";
        for (Object arg : args) {
            result += "," + formatArg(arg);
        }
        return result;
    }

    private static String formatArg(Object arg) {
        // Only Boolean and Integer reach JS as bare literals; anything else, such as a Long or
        // 2.5, is sent as a quoted string like '2.5', and a null argument throws
        // NullPointerException on toString.
        if (arg instanceof Boolean || arg instanceof Integer) {
            return arg.toString();
        } else {
            return "'" + arg.toString() + "'";
        }
    }
}
