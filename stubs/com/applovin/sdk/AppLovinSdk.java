package com.applovin.sdk;

import android.content.Context;

// Stand-in for the AppLovin SDK's entry point: one SDK instance holding the ad service.
public class AppLovinSdk {
    private static AppLovinSdk sInstance = null;
    private final AppLovinAdService mAdService = new AppLovinAdService();

    public static void initializeSdk(Context context) {
        getInstance(context);
    }

    public static AppLovinSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk();
        }
        return sInstance;
    }

    public AppLovinAdService getAdService() {
        return mAdService;
    }
}
