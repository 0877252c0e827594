/*
 * Bridges the AppLovin SDK to native code for two ad kinds: interstitial ads shown through a
 * dialog, and rewarded videos shown through an incentivized interstitial. initialize creates both
 * SDK objects from the shared activity. It must run before preloadVideo, showVideo or showing a
 * cached ad, since those use the static fields it sets. Loads store the received ad in a static
 * field, and each show method either displays that ad or starts a load with autoshow set, so the
 * load callback calls show again. Every SDK event is forwarded to a native notify method, and
 * hiding an ad starts a fresh preload.
 */
package com.norlania.applovin;

import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

public class AppLovin {
    private static final String TAG = "AppLovin";
    /**
     * Compile-time false, so the Log helpers below never write anything, though the message
     * strings are still built at each call site.
     */
    private static final boolean DEBUG = false;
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
     * Both are created in initialize and stay null until then; closeAd and closeVideo null-check
     * them, the other methods do not.
     */
    private static AppLovinIncentivizedInterstitial sIncentInter = null;
    private static AppLovinInterstitialAdDialog sAdDialog = null;
    /**
     * sCachedAd is the ad passed to showAndRender, while sCachedVideo is only tested for null,
     * because showVideo shows whatever sIncentInter holds.
     */
    private static AppLovinAd sCachedAd = null;
    private static AppLovinAd sCachedVideo = null;

    public static void initialize(boolean preloadAd, boolean preloadVideo) {
        Log("initialize()");
        AppLovinSdk.initializeSdk(ClawActivityCommon.mActivity);
        sIncentInter = AppLovinIncentivizedInterstitial.create(ClawActivityCommon.mActivity);
        sAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ClawActivityCommon.mActivity), ClawActivityCommon.mActivity);

        // These preloads pass false, so startup only caches ads and nothing is shown until showAd
        // or showVideo is called.
        if(preloadAd) {
            preloadAd(false);
        }
        if(preloadVideo) {
            preloadVideo(false);
        }
    }

    public static void preloadAd(final boolean autoshow) {
        Log("preloadAd() - autoshow: " + autoshow);
        AppLovinSdk sdk = AppLovinSdk.getInstance(ClawActivityCommon.mActivity);
        // The listener captures autoshow, so a single load either just caches the ad or caches it
        // and immediately shows it.
        sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {

            @Override
            public void adReceived(AppLovinAd ad) {
                Log("ad - adReceived()");
                sCachedAd = ad;
                notifyAdReceived();

                if(autoshow) {
                    showAd();
                }
            }
            // There is no retry here and sCachedAd keeps its previous value, so a pending autoshow
            // simply never happens.
            public void failedToReceiveAd(int errorCode) {
                Log("ad - failedToReceiveAd(): " + errorCode);
                notifyAdFailedToReceive();
            }
        });
    }

    public static void showAd() {
        Log("ahowAd()");
        // With no cached ad, the show is deferred: preloadAd(true) loads, then its adReceived
        // stores the ad and calls showAd again, which now takes the else branch; if that load
        // fails, nothing is shown.
        if(sCachedAd == null) {
            preloadAd(true);
        } else {
            // Listeners are set again on every show, replacing those from the previous call on the
            // same dialog.
            sAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    Log("ad - adDisplayed()");
                    notifyAdDisplayed();
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    Log("ad - adHidden()");
                    notifyAdHidden();
                    // Loading a replacement into sCachedAd once the ad closes lets the next showAd
                    // display at once instead of waiting on a load.
                    preloadAd(false);
                }
            });
            sAdDialog.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    Log("ad - adClicked()");
                    notifyAdClicked();
                }
            });
            sAdDialog.showAndRender(sCachedAd);
        }
    }

    public static void closeAd() {
        Log("closeAd");
        if(sAdDialog != null) {
            sAdDialog.dismiss();
        }
    }

    public static void preloadVideo(final boolean autoshow) {
        Log("preloadVideo() - autoshow: " + autoshow);
        sIncentInter.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                Log("video - adReceived()");
                sCachedVideo = ad;
                notifyVideoReceived();

                if(autoshow) {
                    showVideo();
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                Log("video - failedToReceiveAd(): " + errorCode);
                notifyVideoFailedToReceive();
            }
        });
    }

    public static void showVideo() {
        Log("showVideo()");
        // Same deferral as showAd: preloadVideo(true) sets sCachedVideo and calls showVideo again
        // from its adReceived.
        if(sCachedVideo == null) {
            preloadVideo(true);
        } else {
            sIncentInter.show(ClawActivityCommon.mActivity, new AppLovinAdRewardListener() {
                        @Override
                        public void userOverQuota(AppLovinAd appLovinAd, Map map) {
                            Log("video - userOverQuota()");
                        }

                        @Override
                        public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
                            Log("video - userRewardRejected()");
                        }

                        @Override
                        public void validationRequestFailed(AppLovinAd ad, int errorCode) {
                            Log("video - validationRequestFailed()");
                        }

                        @Override
                        public void userRewardVerified(AppLovinAd ad, Map response) {
                            // The response values are cast to String; with amount "10" and
                            // currency "coins", the log reads "10coins" and native code receives
                            // both strings, while a missing key means no reward is forwarded.
                            String currency = (String) response.get("currency");
                            String amount = (String) response.get("amount");

                            if (currency != null && amount != null) {
                                Log("video - userRewardVerified(): " + amount + currency);

                                notifyVideoReward(amount, currency);
                            } else {
                                Log("video - userRewardVerified(): invalid params");
                            }
                        }

                        @Override
                        public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
                            Log("video - userDeclinedToViewAd()");
                        }
                    },
                    null,
                    new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(AppLovinAd appLovinAd) {
                            Log("video - adDisplayed()");
                            notifyVideoDisplayed();
                        }

                        @Override
                        public void adHidden(AppLovinAd appLovinAd) {
                            Log("video - adHidden()");
                            notifyVideoHidden();
                            // As with interstitials, the next video is requested as soon as this
                            // one is hidden.
                            preloadVideo(false);
                        }
                    },
                    new AppLovinAdClickListener() {
                        @Override
                        public void adClicked(AppLovinAd appLovinAd) {
                            Log("video - adClicked()");
                            notifyVideoClicked();
                        }
                    });
        }
    }

    public static void closeVideo() {
        Log("closeAd");
        if(sIncentInter != null) {
            sIncentInter.dismiss();
        }
    }

    // NATIVE CALLBACKS
    private static native void notifyAdDisplayed();
    /**
     * notifyAdHidden is sent before the follow-up preloadAd call is made.
     */
    private static native void notifyAdHidden();

    private static native void notifyAdClicked();

    private static native void notifyAdReceived();
    private static native void notifyAdFailedToReceive();

    private static native void notifyVideoDisplayed();
    private static native void notifyVideoHidden();

    private static native void notifyVideoClicked();

    private static native void notifyVideoReceived();
    private static native void notifyVideoFailedToReceive();

    /**
     * Reached only when both amount and currency were present in the verified reward response.
     */
    private static native void notifyVideoReward(String amount, String currency);
}
