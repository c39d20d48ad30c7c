// Stand-in for the Unity Ads SDK, not its code: the fetch's and the shown ad's events.
package com.unity3d.ads.android;

public interface IUnityAdsListener {
    void onFetchCompleted();

    void onFetchFailed();

    void onShow();

    void onHide();

    void onVideoStarted();

    void onVideoCompleted(String videoId, boolean skipped);
}
