package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

// Stand-in for the Chartboost SDK's interstitial callbacks.
public interface ChartboostDelegate {
    boolean shouldDisplayInterstitial(String location);
    void didFailToLoadInterstitial(String location, CBError.CBImpressionError error);
    void didDismissInterstitial(String location);
    void didCloseInterstitial(String location);
    void didClickInterstitial(String location);
}
