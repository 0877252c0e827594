package com.applovin.sdk;

// Stand-in for the AppLovin SDK's video playback callback; the project passes none.
public interface AppLovinAdVideoPlaybackListener {
}
