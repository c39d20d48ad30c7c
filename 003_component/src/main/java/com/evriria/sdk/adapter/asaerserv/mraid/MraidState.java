package com.evriria.sdk.adapter.asaerserv.mraid;

/**
 * The states of an MRAID ad, by the names that the mraid script uses.
 */
public enum MraidState {
    LOADING("loading"),
    DEFAULT("default"),
    EXPANDED("expanded"),
    RESIZED("resized"),
    HIDDEN("hidden");

    private final String name;

    MraidState(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
