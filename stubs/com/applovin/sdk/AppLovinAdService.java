package com.applovin.sdk;

import com.applovin.impl.sdk.AppLovinAdInternal;

// Stand-in for the AppLovin SDK's ad service: a load answers at once with a blank placeholder ad.
public class AppLovinAdService {
    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        listener.adReceived(new AppLovinAdInternal());
    }
}
