/*
 * Static bridge between native code and the AdColony SDK: native code calls in to configure the
 * SDK, forward activity pause and resume, show rewarded videos and query per-zone reward figures,
 * and SDK events travel back through three listener objects to native methods. Configuration,
 * lifecycle and show calls are posted to the activity's UI thread, so they return before the SDK
 * acts. Each initialize overload registers the listeners after configure, so events reach native
 * code only once initialize has run. The one piece of shared mutable state is sV4VCAd, written by
 * playVideo and read later by its posted Runnable.
 */
package com.norlania.adcolony;

import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

public class AdColony {
    private static final String TAG = "AdColony";
    private static final boolean DEBUG = false;
    /**
     * DEBUG is a compile-time false constant, so both helpers log nothing, though callers still
     * build their message strings.
     */
    private static void Log(String msg) {
        Log(msg, false);
    }
    private static void Log(String msg, boolean error) {
        if (DEBUG) {
            if (error) {
                Log.e(TAG, msg);
            } else {
                Log.i(TAG, msg);
            }
        }
    }

    /**
     * Each initialize call runs this on the UI thread right after configure, so the listeners are
     * added once per initialize call.
     */
    private static void setupListeners() {
        Log("setupListeners()");
        com.jirbo.adcolony.AdColony.addV4VCListener(adColonyV4VCListener);
        com.jirbo.adcolony.AdColony.addAdAvailabilityListener(adColonyAdAvailabilityListener);
    }

    /**
     * The three overloads differ only in how many zone ids they pass to configure (one, two or
     * three). All of them use ClawActivityCommon.mActivity, which must be set before any of them
     * is called.
     */
    public static void initialize(final String appId, final String clientOptions, final String zoneId) {
        ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log("initialize(): appId: " + appId + "; clientOptions: " + clientOptions + "; zoneId: " + zoneId);
                com.jirbo.adcolony.AdColony.configure(ClawActivityCommon.mActivity, clientOptions, appId, zoneId);
                setupListeners();
            }
        });
    }

    public static void initialize(final String appId, final String clientOptions, final String zoneId0, final String zoneId1) {
        ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log("initialize(): appId: " + appId + "; clientOptions: " + clientOptions + "; zoneIds(2): " + zoneId0 + ", " + zoneId1);
                com.jirbo.adcolony.AdColony.configure(ClawActivityCommon.mActivity, clientOptions, appId, zoneId0, zoneId1);
                setupListeners();
            }
        });
    }

    public static void initialize(final String appId, final String clientOptions, final String zoneId0, final String zoneId1, final String zoneId2) {
        ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log("initialize() - appId: " + appId + "; clientOptions: " + clientOptions + "; zoneIds(3): " + zoneId0 + ", " + zoneId1 + ", " + zoneId2);
                com.jirbo.adcolony.AdColony.configure(ClawActivityCommon.mActivity, clientOptions, appId, zoneId0, zoneId1, zoneId2);
                setupListeners();
            }
        });
    }

    public static void onPause() {
        ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log("onPause()");
                com.jirbo.adcolony.AdColony.pause();
            }
        });
    }

    public static void onResume() {
        ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log("onResume()");
                com.jirbo.adcolony.AdColony.resume(ClawActivityCommon.mActivity);
            }
        });
    }

    /**
     * The posted Runnable reads this field when it runs, not when it is posted, so it shows
     * whatever ad the field holds at that moment.
     */
    private static AdColonyV4VCAd sV4VCAd = null;
    /**
     * Returns true only when the ad reported ready, which means show was scheduled on the UI
     * thread, not that the video played. The outcome arrives later through adColonyAdListener.
     */
    public static boolean playVideo(String zoneId, boolean defaultPrePopup, boolean defaultPostPopup) {
        Log("playVideo() - zoneId: " + zoneId + "; defaultPrePopup: " + defaultPrePopup + "; defaultPostPopup: " + defaultPostPopup);

        // Each with* call returns an ad, and the result is reassigned so the optional dialogs
        // build on the ad that already has the listener.
        sV4VCAd = new AdColonyV4VCAd(zoneId).withListener(adColonyAdListener);
        if(defaultPrePopup) {
            sV4VCAd = sV4VCAd.withConfirmationDialog();
        }
        if(defaultPostPopup) {
            sV4VCAd = sV4VCAd.withResultsDialog();
        }

        boolean ready = false;
        if (sV4VCAd.isReady()) {
            ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sV4VCAd.show();
                }
            });
            ready = true;
        }
        return ready;
    }

    public static boolean isRewardAvailable(String zoneId) {
        Log("isRewardAvailable() - zoneId: " + zoneId);

        AdColonyV4VCAd ad = new AdColonyV4VCAd(zoneId);
        // Example: with 5 available views and 3 remaining until reward, this returns true. With 2
        // available and 3 remaining it returns false, and with 0 available it returns false
        // whatever the remaining count.
        return ad.getAvailableViews() > 0 && ad.getAvailableViews() >= ad.getRemainingViewsUntilReward();
    }

    public static String getCurrencyRewardName(String zoneId) {
        Log("getCurrencyRewardName() - zoneId: " + zoneId);

        AdColonyV4VCAd ad = new AdColonyV4VCAd(zoneId);
        return ad.getRewardName();
    }

    public static int getCurrencyRewardAmount(String zoneId) {
        Log("getCurrencyRewardAmount() - zoneId: " + zoneId);

        AdColonyV4VCAd ad = new AdColonyV4VCAd(zoneId);
        return ad.getRewardAmount();
    }

    public static int getVideosPerReward(String zoneId) {
        Log("getVideosPerReward() - zoneId: " + zoneId);

        AdColonyV4VCAd ad = new AdColonyV4VCAd(zoneId);
        return ad.getViewsPerReward();
    }

    public static int getVideosCreditBalance(String zoneId) {
        Log("getVideosCreditBalance() - zoneId: " + zoneId);

        AdColonyV4VCAd ad = new AdColonyV4VCAd(zoneId);
        // Views already credited toward the next reward. Example: 4 views per reward with 1
        // remaining gives 3.
        return ad.getViewsPerReward() - ad.getRemainingViewsUntilReward();
    }

    /**
     * Passes the reward's success flag, currency name and amount to native code unchanged. It runs
     * on whatever thread the SDK uses to deliver the callback.
     */
    private static AdColonyV4VCListener adColonyV4VCListener = new AdColonyV4VCListener() {
        @Override
        public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
            Log("onAdColonyV4VCReward() - success: " + reward.success() + "; currencyName: " + reward.name() + "; amount: " + reward.amount());
            nativeOnAdColonyV4VCReward(reward.success(), reward.name(), reward.amount());
        }
    };

    /**
     * Reports availability changes per zone, so native code can track readiness without polling
     * isRewardAvailable.
     */
    private static AdColonyAdAvailabilityListener adColonyAdAvailabilityListener = new AdColonyAdAvailabilityListener() {
        @Override
        public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
            Log("onAdColonyAdAvailabilityChange() - available: " + available + "; zoneId: " + zone_id);
            nativeOnAdColonyAdAvailabilityChange(available, zone_id);
        }
    };

    /**
     * Only ads built in playVideo carry this listener. shown tells native code whether the attempt
     * actually displayed the video.
     */
    private static AdColonyAdListener adColonyAdListener = new AdColonyAdListener() {
        @Override
        public void onAdColonyAdStarted(AdColonyAd ad) {
            Log("onAdColonyAdStarted()");
            nativeOnAdColonyAdStarted();
        }

        @Override
        public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
            Log("onAdColonyAdAttemptFinished() - shown: " + ad.shown());
            nativeOnAdColonyAdAttemptFinished(ad.shown());
        }
    };

    // Callbacks implemented in native code
    private static native void nativeOnAdColonyV4VCReward(boolean success, String currencyName, int amount);
    /**
     * Each native method needs a matching JNI implementation loaded before its listener fires, or
     * the call throws UnsatisfiedLinkError.
     */
    private static native void nativeOnAdColonyAdAvailabilityChange(boolean available, String zoneId);
    private static native void nativeOnAdColonyAdStarted();
    private static native void nativeOnAdColonyAdAttemptFinished(boolean shown);
}
