package com.norlania.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.Nornetia.Android.ClawActivityCommon;

import java.util.LinkedList;

/** 
 * Activity used to start main activity of the app if it is not running already
 * when scheme-based AppLink is opened.
 */

public class DeepLinkActivity extends Activity {
	private static final boolean DEBUG = false;
	private static final String TAG = "DeepLinkActivity";
	/**
	 * Intents waiting to be broadcast until DeepLinkReceiver is registered
	 */
	private static LinkedList<Intent> sIntentQueue = new LinkedList<Intent>();
	private static DeepLinkReceiver sReceiver = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Queued first so that a link arriving before initialize() registers the receiver is kept
		// and delivered later.
		sIntentQueue.add(getIntent());
		if(ClawActivityCommon.mActivity == null) {
			Intent intent = this.getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
			// CLEAR_TASK only takes effect together with NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
		sendBroadcasts();
		finish();
	}
	
	/**
	 * Sends broadcasts to DeepLinkReceiver if it is already registered (i.e. initialized)
	 */
	private static void sendBroadcasts() {
		if(sReceiver != null) {
			while(!sIntentQueue.isEmpty()) {
				Intent intent = sIntentQueue.remove();
				// The intent still targets this activity; clearing the component lets the
				// broadcast match the receiver's filter, and setting the package keeps it within
				// the app.
				intent.setComponent(null);
				intent.setPackage(ClawActivityCommon.mActivity.getApplicationContext().getPackageName());
				ClawActivityCommon.mActivity.sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * Sets scheme under which the app will be opened. For example "myapp" will result in app links 
	 * like "myapp://deeplink". Repeated calls have no effect.
	 * @param scheme will open the app
	 */
	public static void initialize(String scheme) {
		if(sReceiver == null) {
			try {
				sReceiver = new DeepLinkReceiver();
				IntentFilter intentFilter = new IntentFilter(Intent.ACTION_VIEW);
				intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
				intentFilter.addCategory(Intent.CATEGORY_BROWSABLE);
				intentFilter.addDataScheme(scheme);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					// RECEIVER_NOT_EXPORTED exists only from API 33 and keeps other apps from
					// delivering to this receiver.
					ClawActivityCommon.mActivity.registerReceiver(sReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					ClawActivityCommon.mActivity.registerReceiver(sReceiver, intentFilter);
				}
				// Delivers links that were queued while no receiver was registered.
				sendBroadcasts();
			} catch (Exception e) {
				//registration errors are ignored
			}
		}
	}
	
	public static void release() {
		ClawActivityCommon.mActivity.unregisterReceiver(sReceiver);
		sReceiver = null;
	}
}
