package com.evriria.sdk.controller.listener;

import com.evriria.sdk.EvriRiaEvent;

/**
 * Receives the events fired under the controller id it is registered for.
 */
public interface EvriRiaEventListener {
    void onEvriRiaEvent(EvriRiaEvent event);
}
