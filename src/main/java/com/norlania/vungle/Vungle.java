/*
 * Wraps the VunglePub singleton so callers can start the ad SDK, play ads and forward pause and
 * resume. Each SDK call is posted to the UI thread of the static ClawActivityCommon.mActivity,
 * which must be set before any method runs. A listener registered in initialize sends ad start and
 * close events back to native code on the UI thread.
 */
package com.norlania.vungle;

import com.Nornetia.Android.ClawActivityCommon;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class Vungle {
	final VunglePub vunglePub = VunglePub.getInstance();

	/**
	 * Call this before the other methods; init and listener registration happen later on the UI
	 * thread, not during this call.
	 */
	public void initialize(final String appId)
	{
		ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				vunglePub.init(ClawActivityCommon.mActivity, appId);
				vunglePub.setEventListeners(vungleListener);
			}
		});
	}
	
	// Present an ad
	public void showAd()
	{
		ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				vunglePub.playAd();
			}
		});
	}

	public boolean isVideoAvailable()
	{
		// Answers directly on the caller's thread, without posting to the UI thread.
		return vunglePub.isAdPlayable();
	}
	
	public void onResume()
	{
    	ClawActivityCommon.mActivity.runOnUiThread(new Runnable(){
    	public void run(){
    		vunglePub.onResume();
    		}
    	});
	}
	
	public void onPause()
	{
    	ClawActivityCommon.mActivity.runOnUiThread(new Runnable(){
    	public void run(){
    		vunglePub.onPause();
    		}
    	});
	}

	private final EventListener vungleListener = new EventListener() {
		@Override
		public void onAdUnavailable(String reason) {}

		@Override
		public void onAdStart() {
			ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
				public void run() { OnShowAd(); }
			});
		}

		@Override
		public void onAdEnd(boolean wasCallToActionClicked) {
			ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
				// Reports the close with rewarded set to false, whether or not the call to action
				// was clicked.
				public void run() { OnCloseAd(false); }
			});
		}

		@Override
		public void onAdPlayableChanged(boolean isAdPlayable) {}

		@SuppressWarnings("deprecation")
		@Override
		public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
			// Held in a final local that the posted Runnable captures; the watched and duration
			// times are ignored.
			final boolean completedView = isCompletedView;
			ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
					public void run() { OnCloseAd(completedView); }
			});
		}
	};

	private native void OnShowAd();
	private native void OnCloseAd(boolean rewarded);
}
