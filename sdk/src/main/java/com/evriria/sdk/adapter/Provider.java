package com.evriria.sdk.adapter;

/**
 * What every provider's getInstance returns: one ad request, whose outcome reaches the caller
 * through the provider listener and the event listeners.
 */
public interface Provider {
    void requestAd();
}
