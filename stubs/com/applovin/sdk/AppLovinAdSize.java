package com.applovin.sdk;

// Stand-in for the AppLovin SDK's ad sizes: the full-screen interstitial is the only one used here.
public class AppLovinAdSize {
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();
}
