// Stand-in for the AdColony SDK, not its code. configure makes the given zones active; a zone
// whose id contains "v4vc" (any case) is a V4VC (rewarded) zone, any other a video zone.
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdColony {
    static final Set<String> activeZones = ConcurrentHashMap.newKeySet();
    static final List<AdColonyV4VCListener> v4vcListeners = new CopyOnWriteArrayList<AdColonyV4VCListener>();

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        activeZones.clear();
        for (String zoneId : zoneIds) {
            if (zoneId != null && !zoneId.isEmpty()) {
                activeZones.add(zoneId);
            }
        }
    }

    public static String statusForZone(String zoneId) {
        return activeZones.contains(zoneId) ? "active" : "invalid";
    }

    public static boolean isZoneV4VC(String zoneId) {
        return zoneId != null && zoneId.toLowerCase(Locale.ROOT).contains("v4vc");
    }

    /** The stand-in plays nothing in the background, so pause and resume change nothing. */
    public static void resume(Activity activity) {
    }

    public static void pause() {
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.add(listener);
    }

    public static void removeV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.remove(listener);
    }
}
