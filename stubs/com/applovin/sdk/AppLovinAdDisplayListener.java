package com.applovin.sdk;

// Stand-in for the AppLovin SDK's callback for an ad coming on and off the screen.
public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);
    void adHidden(AppLovinAd ad);
}
