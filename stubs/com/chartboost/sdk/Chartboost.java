package com.chartboost.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chartboost.sdk.Model.CBError;

// Stand-in for the Chartboost SDK: an interstitial is a placeholder view laid over the started
// (host) activity once the delegate agrees to display it. A touch closes it as a click, back closes it,
// and stopping the host dismisses it. With no started activity the load fails.
public class Chartboost {
    private static final String LOCATION = "Default";
    private static Chartboost sShared = null;

    private ChartboostDelegate mDelegate = null;
    private Activity mActivity = null;
    private TextView mShown = null;

    public static Chartboost sharedChartboost() {
        if (sShared == null) {
            sShared = new Chartboost();
        }
        return sShared;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        mDelegate = delegate;
    }

    public void onStart(Activity activity) {
        mActivity = activity;
    }

    public void onStop(Activity activity) {
        if (mShown != null) {
            close();
            mDelegate.didDismissInterstitial(LOCATION);
        }
        mActivity = null;
    }

    // the stand-in keeps no session statistics
    public void startSession() {
    }

    public void showInterstitial() {
        if (mActivity == null) {
            mDelegate.didFailToLoadInterstitial(LOCATION, CBError.CBImpressionError.NO_HOST_ACTIVITY);
        } else if (mShown == null && mDelegate.shouldDisplayInterstitial(LOCATION)) {
            mShown = new TextView(mActivity);
            mShown.setText("Chartboost ad");
            mShown.setGravity(Gravity.CENTER);
            mShown.setTextColor(Color.WHITE);
            mShown.setBackgroundColor(0xFF2E7D32);
            mShown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                    mDelegate.didClickInterstitial(LOCATION);
                }
            });
            mActivity.addContentView(mShown, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public boolean onBackPressed() {
        if (mShown == null) {
            return false;
        }
        close();
        mDelegate.didCloseInterstitial(LOCATION);
        return true;
    }

    private void close() {
        ((ViewGroup) mShown.getParent()).removeView(mShown);
        mShown = null;
    }
}
