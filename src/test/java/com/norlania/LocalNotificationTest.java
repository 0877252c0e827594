/*
 * Follows a local notification from alarm to screen. LocalNotification.schedule sets alarms, an
 * alarm's intent goes to the receiver, and the receiver starts LocalNotificationService with the
 * tag. The service posts a notification only when background data is allowed, and it releases its
 * wake locks when destroyed. cancel then removes one alarm by its tag.
 */
package com.norlania;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;

import com.Nornetia.Android.Game;
import com.norlania.speedx2.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 14: alarm -> receiver -> service -> notification. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest
{
    /**
     * Starts the service with start id 1 and idles the main looper so its work completes, then
     * asserts that the service stopped itself.
     */
    static LocalNotificationService run(Intent i)
    {
        LocalNotificationService s = Robolectric.buildService(LocalNotificationService.class, i).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(s).isStoppedBySelf());
        return s;
    }

    @Test public void postsScheduledNotification() throws Exception
    {
        Activity a = Game.launch().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
        long now = System.currentTimeMillis();
        // A delay of 10 s gives a trigger near now + 10000 ms with no repeat, and tag 7 travels
        // with the alarm. The second alarm repeats every 86400 s, which is 86400000 ms.
        LocalNotification.schedule("Fuel", "Your tank is full", 10, 7, 0);
        LocalNotification.schedule("Daily", "Race today", 60, 8, 86400);
        List<ScheduledAlarm> l = alarms.getScheduledAlarms();
        assertEquals(2, l.size());
        // A 5 s tolerance covers the time between reading now and scheduling.
        assertEquals(now + 10000, l.get(0).getTriggerAtMs(), 5000);
        assertEquals(0, l.get(0).getIntervalMs());
        assertEquals(86400000, l.get(1).getIntervalMs());

        // Delivers the first alarm's saved intent straight to the receiver.
        new LocalNotificationReciever().onReceive(a, shadowOf(l.get(0).operation).getSavedIntent());
        Intent started = shadowOf(a.getApplication()).getNextStartedService();
        assertEquals(LocalNotificationService.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra("local-notification-tag", 0));

        ShadowNotificationManager nm = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE));
        run(started);
        // With background data off, nothing is posted.
        assertEquals(0, nm.size());
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
        // Runs AsyncTask work inline, so the notification is posted before run returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        run(started);
        Notification n = nm.getAllNotifications().get(0);
        assertEquals("Fuel", shadowOf(n).getContentTitle().toString());
        assertEquals("Your tank is full", shadowOf(n).getContentText().toString());
        assertEquals(R.drawable.icon, n.icon);

        // a second alarm while the service still runs: both wake locks go with the service
        ServiceController<LocalNotificationService> sc = Robolectric.buildService(LocalNotificationService.class, started).create().startCommand(0, 1);
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        sc.startCommand(0, 2).destroy();
        assertFalse(first.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Cancelling tag 7 leaves only the daily alarm.
        LocalNotification.cancel(7);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(86400000, alarms.getScheduledAlarms().get(0).getIntervalMs());
    }
}
