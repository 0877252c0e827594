package com.chartboost.sdk.Model;

// Stand-in for the Chartboost SDK's errors.
public class CBError {
    // why an interstitial could not be loaded
    public enum CBImpressionError {
        NO_HOST_ACTIVITY
    }
}
