package com.evriria.sdk.controller.listener;

/**
 * Told of the orientation properties that an MRAID ad sets; the host hands it to the view.
 */
public interface OnSetOrientationPropertiesListener {
    void onSetOrientationProperties(boolean allowOrientationChange, String forceOrientation);
}
