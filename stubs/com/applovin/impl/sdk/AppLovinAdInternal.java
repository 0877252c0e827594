package com.applovin.impl.sdk;

import com.applovin.sdk.AppLovinAd;

// Stand-in for the AppLovin SDK's internal ad: a blank placeholder with nothing to render.
public class AppLovinAdInternal implements AppLovinAd {
}
