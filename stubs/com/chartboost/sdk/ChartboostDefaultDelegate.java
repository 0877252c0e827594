package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

// Stand-in for the Chartboost SDK's default delegate: displays every interstitial, ignores the rest.
public class ChartboostDefaultDelegate implements ChartboostDelegate {
    public boolean shouldDisplayInterstitial(String location) {
        return true;
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
    }

    public void didDismissInterstitial(String location) {
    }

    public void didCloseInterstitial(String location) {
    }

    public void didClickInterstitial(String location) {
    }
}
