package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

// Stand-in for the AppLovin SDK's interstitial factory.
public class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog(context);
    }
}
