/*
 * Forwards each call from page script to the listener, and for the three geometry queries turns
 * the listener's pixel Rect into a JSON string in dp. Only methods marked @JavascriptInterface can
 * be reached from script, and they run on a WebView background thread rather than the UI thread.
 */
package com.evriria.sdk.view.component;

import android.content.Context;
import android.graphics.Rect;
import android.webkit.JavascriptInterface;

import com.evriria.sdk.controller.listener.MraidJavascriptInterfaceListener;

import java.util.Locale;

/**
 * The "mraidBridge" object of the injected mraid script: each call is handed to the listener.
 * Sizes go back to the script as JSON in dp.
 */
public class MraidJavascriptInterface {
    /**
     * Used only for the display density in toDpJson.
     */
    private final Context context;
    private final MraidJavascriptInterfaceListener listener;

    public MraidJavascriptInterface(Context context, MraidJavascriptInterfaceListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @JavascriptInterface
    public String getState() {
        return listener.getState();
    }

    @JavascriptInterface
    public String getVersion() {
        return listener.getVersion();
    }

    @JavascriptInterface
    public String getPlacementType() {
        return listener.getPlacementType();
    }

    /**
     * Screen size, max size and position all pass through toDpJson, so the listener works in
     * pixels while the script sees dp.
     */
    @JavascriptInterface
    public String getScreenSize() {
        return toDpJson(listener.getScreenSize());
    }

    @JavascriptInterface
    public String getMaxSize() {
        return toDpJson(listener.getMaxSize());
    }

    @JavascriptInterface
    public String getCurrentPosition() {
        return toDpJson(listener.getCurrentPosition());
    }

    @JavascriptInterface
    public void createCalendarEvent(String calendarEvent) {
        listener.createCalendarEvent(calendarEvent);
    }

    @JavascriptInterface
    public void storePicture(String url) {
        listener.storePicture(url);
    }

    @JavascriptInterface
    public void close() {
        listener.close();
    }

    @JavascriptInterface
    public void resize(String resizeProperties) {
        listener.resize(resizeProperties);
    }

    @JavascriptInterface
    public void expand(String expandProperties, String url) {
        listener.expand(expandProperties, url);
    }

    @JavascriptInterface
    public void open(String url) {
        listener.open(url);
    }

    @JavascriptInterface
    public void useCustomClose(boolean useCustomClose) {
        listener.useCustomClose(useCustomClose);
    }

    @JavascriptInterface
    public void playVideo(String url) {
        listener.playVideo(url);
    }

    @JavascriptInterface
    public void setOrientationProperties(String orientationProperties) {
        listener.setOrientationProperties(orientationProperties);
    }

    /**
     * Divides each value by density and rounds: at density 2, a Rect at x 20 that is 640 by 100 px
     * gives x 10, width 320, height 50.
     */
    private String toDpJson(Rect pixels) {
        float density = context.getResources().getDisplayMetrics().density;
        // Locale.ROOT keeps ASCII digits under any device locale; keys are written in the order x,
        // y, width, height.
        return String.format(Locale.ROOT, "{\"x\":%d,\"y\":%d,\"width\":%d,\"height\":%d}",
                Math.round(pixels.left / density), Math.round(pixels.top / density),
                Math.round(pixels.width() / density), Math.round(pixels.height() / density));
    }
}
