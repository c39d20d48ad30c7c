package com.evriria.sdk.controller.listener;

/**
 * The caller's listener for one provider, handed in as the "providerListener" property.
 */
public interface ProviderListener {
    void onProviderAttempt();

    void onProviderFailure();

    void onProviderFinished();
}
