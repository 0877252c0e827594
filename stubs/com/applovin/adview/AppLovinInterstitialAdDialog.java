package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

import java.util.UUID;

// Stand-in for the AppLovin SDK's interstitial dialog: showAndRender starts AppLovinInterstitialActivity
// for the ad, which reports display, hide and click to this dialog's listeners; dismiss closes it.
public class AppLovinInterstitialAdDialog {
    static AppLovinInterstitialAdDialog sShowing = null; // the dialog the next activity shows the ad of

    private final Context mContext;
    AppLovinAdDisplayListener mDisplayListener = null;
    AppLovinAdClickListener mClickListener = null;
    AppLovinAd mAd = null;
    UUID mId = null; // the current show
    AppLovinInterstitialActivity mActivity = null;

    AppLovinInterstitialAdDialog(Context context) {
        mContext = context;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        mDisplayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        mClickListener = listener;
    }

    public void showAndRender(AppLovinAd ad) {
        mAd = ad;
        mId = UUID.randomUUID();
        sShowing = this;
        mContext.startActivity(new Intent(mContext, AppLovinInterstitialActivity.class));
    }

    // Callable from any thread: the activity closes on its UI thread.
    public void dismiss() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new f(mActivity, Activity.RESULT_CANCELED, mId));
        }
    }
}
