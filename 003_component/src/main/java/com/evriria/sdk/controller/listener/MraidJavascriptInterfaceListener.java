package com.evriria.sdk.controller.listener;

import android.graphics.Rect;

import com.evriria.sdk.EvriRiaEvent;
import com.evriria.sdk.view.component.ASMraidWebView;

/**
 * Serves an MRAID ad view: the view hands itself and its events here, and the bridge hands the
 * ad's mraid calls. Sizes and positions are in pixels.
 */
public interface MraidJavascriptInterfaceListener {
    void setAdView(ASMraidWebView adView);

    void fireMraidEvent(EvriRiaEvent event);

    void onSizeChange();

    String getState();

    String getVersion();

    String getPlacementType();

    Rect getScreenSize();

    Rect getMaxSize();

    Rect getCurrentPosition();

    void createCalendarEvent(String calendarEvent);

    void storePicture(String url);

    void close();

    void resize(String resizeProperties);

    void expand(String expandProperties, String url);

    void open(String url);

    void useCustomClose(boolean useCustomClose);

    void playVideo(String url);

    void setOrientationProperties(String orientationProperties);
}
