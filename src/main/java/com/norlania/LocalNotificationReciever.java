/*
 * Receives a broadcast carrying a local notification's title, message and tag, and forwards those
 * three extras to LocalNotificationService as a started service.
 */
package com.norlania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class LocalNotificationReciever extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			Bundle bundle = intent.getExtras();
			String title = bundle.getString("local-notification-title");
			String message = bundle.getString("local-notification-message");
			int tag = bundle.getInt("local-notification-tag");

			Intent i = new Intent(context, LocalNotificationService.class);
			i.putExtra("local-notification-title", title);
			i.putExtra("local-notification-message", message);
			i.putExtra("local-notification-tag", tag);
			context.startService(i);
		}
		catch (Exception e) {
			Log.e("LocalNotificationReciever", "notification not started", e);
		}
	}

}
