package com.evriria.sdk.adapter.asaerserv.mraid;

/**
 * The MRAID events that the view fires into the ad, by the names that the mraid script uses.
 */
public enum MraidEvent {
    STATE_CHANGE("stateChange"),
    VIEWABLE_CHANGE("viewableChange"),
    SIZE_CHANGE("sizeChange");

    private final String name;

    MraidEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
