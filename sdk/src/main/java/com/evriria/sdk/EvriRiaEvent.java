package com.evriria.sdk;

/**
 * The events that providers and ad views report to the listeners registered for a controller.
 */
public enum EvriRiaEvent {
    AD_LOADED,
    AD_IMPRESSION,
    AD_CLICKED,
    AD_DISMISSED,
    VIDEO_START,
    VIDEO_COMPLETED,
    MRAID_READY
}
