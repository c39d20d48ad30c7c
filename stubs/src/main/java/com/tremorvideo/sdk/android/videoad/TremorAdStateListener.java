// Stand-in for the Tremor Video SDK, not its code: the SDK's and the ad's events.
package com.tremorvideo.sdk.android.videoad;

public interface TremorAdStateListener {
    void sdkInitialized();

    void adStart();

    void adComplete(boolean success, int eventCode);

    void adReady(boolean ready);

    void adSkipped();

    void adClickThru();

    void adImpression();

    void adVideoStart(int value);

    void adVideoFirstQuartile(int value);

    void adVideoMidPoint(int value);

    void adVideoThirdQuartile(int value);

    void adVideoComplete(int value);

    void leftApp();
}
