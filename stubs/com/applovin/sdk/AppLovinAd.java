package com.applovin.sdk;

// Stand-in for the AppLovin SDK's ad: the stand-in's ads are blank placeholders.
public interface AppLovinAd {
}
