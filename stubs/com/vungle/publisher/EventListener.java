package com.vungle.publisher;

// Stand-in for the Vungle SDK's ad event callbacks.
public interface EventListener {
    void onAdUnavailable(String reason);
    void onAdStart();
    void onAdEnd(boolean wasCallToActionClicked);
    void onAdPlayableChanged(boolean isAdPlayable);
    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
}
