/*
 * Bridges native code and the Chartboost SDK. Each static entry point posts its SDK call onto the
 * activity's UI thread, and a delegate sends interstitial events back through native methods. The
 * shared instance cb is set only inside initialize, so initialize must be queued before requestAd,
 * onResume, onPause or onBackPressed. A click, a dismiss and a close all report the same native
 * closed callback, while a load failure reports a separate one.
 */
package com.norlania.chartboost;

import com.Nornetia.Android.ClawActivityCommon;
import com.chartboost.sdk.ChartboostDefaultDelegate;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class Chartboost {
	public static final String TAG = "ChartBoost";
	private static com.chartboost.sdk.Chartboost cb;
	
	/**
	 * Implemented in native code; its result decides whether the SDK shows an interstitial,
	 * whatever the location.
	 */
	private static native boolean ShouldDisplayCBAd();
	private static native void FailedCBAd();
	private static native void ClosedCBAd();
       
    private static ChartboostDelegate chartboostDelegate = new ChartboostDefaultDelegate() {
        public boolean shouldDisplayInterstitial(final String location) {
        	return ShouldDisplayCBAd(); 
        }
        public void didFailToLoadInterstitial(final String location, CBError.CBImpressionError er) {
        	FailedCBAd();
        }
        public void didDismissInterstitial(final String location) {
        	ClosedCBAd();
        }
        public void didCloseInterstitial(final String location) {
        	ClosedCBAd();
        }
        // A click reaches native code as a close, the same as a dismiss or a close.
        public void didClickInterstitial(final String location) {
        	ClosedCBAd();
        }
    };
    
  	public static void initialize(final String appId, final String appSignature) {
  		// Because the work is posted to the UI thread, initialize returns before the SDK is set
  		// up; calls posted later run after it, in order.
  		ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
  			@Override
  			public void run() { 	

      			cb = com.chartboost.sdk.Chartboost.sharedChartboost();
      			cb.onCreate(ClawActivityCommon.mActivity, appId, appSignature, chartboostDelegate);
      			cb.onStart(ClawActivityCommon.mActivity);
      			cb.startSession();
  			} 
  		});	    
  	}
  	
  	public static void requestAd() { 
  		ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
  			@Override
  			public void run() {
  				cb.showInterstitial();
  			} 
  		});	    
  	}
  	
  	public static void onResume() {
  		ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
  			@Override
  			public void run() {
  				cb.onStart(ClawActivityCommon.mActivity);
  		    	cb.startSession();
  			} 
  		});	   
  	}
  	
  	public static void onPause() {
  		ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
  			@Override
  			public void run() {
  		    	cb.onStop(ClawActivityCommon.mActivity);
  			} 
  		});	 
  	}
  	
  	public static void onBackPressed() { 
  		ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
  			@Override
  			public void run() {
  				cb.onBackPressed(); 
  			}
  		});
  	}
}
