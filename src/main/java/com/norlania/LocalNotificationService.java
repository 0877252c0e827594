/*
 * Posts a local notification built from the title and message in its start intent, then stops.
 * handleIntent stores those values and a shared application context, takes a partial wake lock and
 * runs PollTask. PollTask builds and posts the notification off the main thread and then calls
 * stopSelf, whose onDestroy releases the lock. If background data is disabled, the service stops
 * without notifying.
 */
package com.norlania;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.Nornetia.Android.ClawActivity;

import java.util.Calendar;

public class LocalNotificationService extends Service {
	/**
	 * Set to the application context in handleIntent and read by PollTask; it is null before the
	 * first start.
	 */
	public static Context mContext;
	private PowerManager.WakeLock mWakeLock;
	private String mTitle;
	private String mMessage;

	private class PollTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// Tapping the notification opens ClawActivity; SINGLE_TOP reuses that activity when it
			// is already at the top of the stack instead of creating another copy.
			Intent notificationIntent = new Intent(LocalNotificationService.mContext,  ClawActivity.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(LocalNotificationService.mContext)
                .setWhen(Calendar.getInstance().getTimeInMillis())
                .setContentText(LocalNotificationService.this.mMessage)
                .setContentTitle(LocalNotificationService.this.mTitle)
                .setContentIntent(PendingIntent.getActivity(LocalNotificationService.mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .setTicker(LocalNotificationService.this.mTitle)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);

            // getIdentifier looks the drawable up by name at run time and returns 0 when the app
            // has no drawable called "icon".
            int iconId = LocalNotificationService.mContext.getResources().getIdentifier("icon", "drawable", LocalNotificationService.mContext.getPackageName());
            notificationBuilder.setSmallIcon(iconId);

            Notification notification = notificationBuilder.build();

            int notificationViewId = LocalNotificationService.mContext.getResources().getIdentifier("local_notification", "layout", LocalNotificationService.mContext.getPackageName());
            // The custom layout is optional: with no "local_notification" layout, getIdentifier
            // gives 0 and the builder's standard view is kept.
            if (notificationViewId != 0) {
                int notificationItemIconViewId = LocalNotificationService.mContext.getResources().getIdentifier("local_notification_icon", "id", LocalNotificationService.mContext
                    .getPackageName());
                int notificationItemTitleViewId = LocalNotificationService.mContext.getResources().getIdentifier("local_notification_title", "id", LocalNotificationService
                    .mContext
                    .getPackageName());
                int notificationItemMessageViewId = LocalNotificationService.mContext.getResources().getIdentifier("local_notification_message", "id",
                    LocalNotificationService
                        .mContext.
                        getPackageName());

                // Fills the layout's icon, title and message views by id, reusing the small icon
                // resource for the icon view.
                RemoteViews contentView = new RemoteViews(LocalNotificationService.this.getPackageName(), notificationViewId);
                contentView.setImageViewResource(notificationItemIconViewId, iconId);
                contentView.setTextViewText(notificationItemTitleViewId, LocalNotificationService.this.mTitle);
                contentView.setTextViewText(notificationItemMessageViewId, LocalNotificationService.this.mMessage);


                int notificationBGViewId = LocalNotificationService.mContext.getResources().getIdentifier("local_notification_bg", "drawable",
                    LocalNotificationService
                        .mContext
                        .getPackageName());

                // The background image is set only when a "local_notification_bg" drawable exists;
                // it goes into the view whose id has the same name.
                if (notificationBGViewId != 0) {
                    int notificationItemBGImageViewId = LocalNotificationService.mContext.getResources().getIdentifier("local_notification_bg", "id",
                        LocalNotificationService
                            .mContext
                            .getPackageName());
                    contentView.setImageViewResource(notificationItemBGImageViewId, notificationBGViewId);
                }

                notification.contentView = contentView;
            }

			NotificationManager notificationManager = (NotificationManager) LocalNotificationService.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			// The id is the current time in milliseconds cast to int, which keeps its low 32 bits,
			// so notifications posted at different moments usually get separate ids and do not
			// replace each other.
			notificationManager.notify((int)Calendar.getInstance().getTimeInMillis(), notification);

			return null;
		}

		@Override
		protected void onPostExecute(Void result){
			// Runs on the main thread after doInBackground and ends the service, which leads to
			// onDestroy releasing the wake lock.
			LocalNotificationService.this.stopSelf();
		}
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void handleIntent(Intent intent) {
		LocalNotificationService.mContext = this.getApplicationContext();
		Bundle bundle = intent.getExtras();
		this.mTitle = bundle.getString("local-notification-title");
		this.mMessage = bundle.getString("local-notification-message");

		//  Attempt to acquire wake lock
		PowerManager pm = ((PowerManager)this.getSystemService(Context.POWER_SERVICE));
		// Releases a lock left by an earlier start before replacing it, so repeated starts do not
		// leave an orphaned lock held.
		if (mWakeLock != null) mWakeLock.release();
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LocalNotification");
		mWakeLock.acquire();

		//  Check to see if background data is enabled
		ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!cm.getBackgroundDataSetting()) {
			this.stopSelf();
			return;
		}

		//  Perform the operation
		new PollTask().execute();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		// START_NOT_STICKY: if the process is killed, the system does not restart the service
		// unless new start intents are pending.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mWakeLock.release();
	}
}
