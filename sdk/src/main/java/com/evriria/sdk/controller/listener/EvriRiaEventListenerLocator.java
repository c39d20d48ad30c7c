package com.evriria.sdk.controller.listener;

import com.evriria.sdk.EvriRiaEvent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers each event to the listeners that the caller registered under the request's controller
 * id. Events may be fired from any thread.
 */
public class EvriRiaEventListenerLocator {
    private static final Map<String, List<EvriRiaEventListener>> listeners = new ConcurrentHashMap<String, List<EvriRiaEventListener>>();

    public static void register(String controllerId, EvriRiaEventListener listener) {
        listeners.computeIfAbsent(controllerId, id -> new CopyOnWriteArrayList<EvriRiaEventListener>()).add(listener);
    }

    public static void fireEvent(String controllerId, EvriRiaEvent event) {
        List<EvriRiaEventListener> registered = controllerId == null ? null : listeners.get(controllerId);
        if (registered != null) {
            for (EvriRiaEventListener listener : registered) {
                listener.onEvriRiaEvent(event);
            }
        }
    }
}
