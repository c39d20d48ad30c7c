package com.evriria.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evriria.sdk.controller.listener.EvriRiaEventListener;
import com.evriria.sdk.controller.listener.EvriRiaEventListenerLocator;
import com.evriria.sdk.controller.listener.ProviderListener;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.util.ReflectionHelpers;

/**
 * The tests' caller: builds a request's properties under a controller id of its own and records,
 * in order, what its provider listener and its event listener are told.
 */
public class Caller implements ProviderListener, EvriRiaEventListener {
    private static int lastId;
    public final List<String> calls = new CopyOnWriteArrayList<String>();
    public final Properties properties = new Properties();

    public Caller(Object context, Object... settings) {
        String controllerId = "controller-" + (++lastId);
        EvriRiaEventListenerLocator.register(controllerId, this);
        properties.put("context", context);
        properties.put("controllerId", controllerId);
        properties.put("providerListener", this);
        for (int i = 0; i < settings.length; i += 2) {
            properties.put(settings[i], settings[i + 1]);
        }
    }

    /** Runs the main looper until the calls hold this one, and returns them. */
    public List<String> await(String call) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 12000;
        while (!calls.contains(call)) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no " + call + " in " + calls);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return calls;
    }

    /** How many activity lifecycle listeners the application holds. */
    public static int lifecycleListeners(Application application) {
        return ReflectionHelpers.<List<?>>getField(application, "mActivityLifecycleCallbacks").size();
    }

    @Override
    public void onEvriRiaEvent(EvriRiaEvent event) {
        calls.add(event.name());
    }

    @Override
    public void onProviderAttempt() {
        calls.add("attempt");
    }

    @Override
    public void onProviderFailure() {
        calls.add("failure");
    }

    @Override
    public void onProviderFinished() {
        calls.add("finished");
    }
}
