/*
 * Receives deep-link broadcasts and passes each intent's data URI, as a string, to native code.
 */
package com.norlania.deeplink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of deep-linking intents
 */

public class DeepLinkReceiver extends BroadcastReceiver {
	static final boolean DEBUG = false;
	static final String TAG = "DeepLinkReceiver";
	static DeepLinkReceiver sReceiver = null;
	private native static void nativeOpenLocation(String locationString);
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Expects every received intent to carry a data URI.
		nativeOpenLocation(intent.getData().toString());
	}
}
