/*
 * Reads a request's settings once, in the constructor, into final fields that the getters return.
 * The context, the ad unit id and the provider listener are required, and the first one missing
 * throws. The controller id, the debug flag and the device id are optional.
 */
package com.evriria.sdk.adapter.asadmob;

import android.content.Context;

import com.evriria.sdk.controller.listener.ProviderListener;

import java.util.Properties;

import org.json.JSONException;

/**
 * The AdMob banner's settings, read from the request's properties. A missing required entry
 * throws, so getInstance throws and the caller fails over.
 */
public class ASAdMobConfig {
    private final Context context;
    private final String adMobAdUnitId;
    private final String controllerId;
    private final ProviderListener providerListener;
    private final boolean isDebug;
    private final String adMobDeviceId;

    public ASAdMobConfig(Properties properties) throws JSONException {
        // The checks run in order, so a request missing several entries reports only the context.
        context = (Context) required(properties, "context");
        // A value that is not a String fails this cast with a ClassCastException, not a
        // JSONException.
        adMobAdUnitId = (String) required(properties, "AdMobAdUnitID");
        providerListener = (ProviderListener) required(properties, "providerListener");
        // Properties.getProperty gives null both for a missing entry and for a non-String value.
        controllerId = properties.getProperty("controllerId");
        // Only the exact string "true" enables debug; a Boolean true leaves it off.
        isDebug = "true".equals(properties.get("debug"));
        adMobDeviceId = properties.getProperty("AdMobDeviceID");
    }

    private static Object required(Properties properties, String name) throws JSONException {
        Object value = properties.get(name);
        if (value == null) {
            throw new JSONException("properties does not contain " + name);
        }
        return value;
    }

    public Context getContext() {
        return context;
    }

    public String getAdMobAdUnitId() {
        return adMobAdUnitId;
    }

    public String getControllerId() {
        return controllerId;
    }

    public ProviderListener getProviderListener() {
        return providerListener;
    }

    public boolean getIsDebug() {
        return isDebug;
    }

    public String getAdMobDeviceId() {
        return adMobDeviceId;
    }
}
