/*
 * Schedules and cancels alarm broadcasts to LocalNotificationReciever through AlarmManager, using
 * ClawActivityCommon.mActivity as context. The tag is the PendingIntent request code, so cancel
 * with the same tag finds the pending intent that schedule made.
 */
package com.norlania;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.Nornetia.Android.ClawActivityCommon;

import java.util.Calendar;

public class LocalNotification {
	public static void schedule(String title, String message, int delayInSeconds, int tag, int repeatInSeconds) {
		Calendar c = Calendar.getInstance();
		// Trigger time is wall-clock now plus the delay, e.g. 60 fires a minute later.
		c.add(Calendar.SECOND, delayInSeconds);

		Intent iReceive = new Intent(ClawActivityCommon.mActivity, LocalNotificationReciever.class);
		iReceive.putExtra("local-notification-title", title);
		iReceive.putExtra("local-notification-message", message);
		iReceive.putExtra("local-notification-tag", tag);
		// Reusing a tag updates the extras and replaces that tag's earlier alarm.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(ClawActivityCommon.mActivity, tag, iReceive, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager mgr = (AlarmManager) ClawActivityCommon.mActivity.getSystemService(Context.ALARM_SERVICE);
		if (repeatInSeconds > 0) {

			// The interval is given in milliseconds, e.g. 3600 becomes 3600000.
			mgr.setRepeating(AlarmManager.RTC_WAKEUP,
			        c.getTimeInMillis(),
			        repeatInSeconds * 1000,
			        alarmIntent);
		}
		else {
			mgr.set(AlarmManager.RTC_WAKEUP,
			        c.getTimeInMillis(),
			        alarmIntent);
		}
	}

	public static void cancel(int tag) {
		Intent iReceive = new Intent(ClawActivityCommon.mActivity, LocalNotificationReciever.class);
		// Extras take no part in intent matching, so a bare intent suffices.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(ClawActivityCommon.mActivity, tag, iReceive, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager mgr = (AlarmManager) ClawActivityCommon.mActivity.getSystemService(Context.ALARM_SERVICE);
		mgr.cancel(alarmIntent);
	}

	private static native void setEnabled(boolean enabled);
}
