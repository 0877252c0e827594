package com.facebook;

import android.content.Context;

/** Stands in for the Facebook Android SDK 3.x (com.facebook.AppEventsLogger): app events go nowhere here. */
public class AppEventsLogger
{
    public static AppEventsLogger newLogger(Context context)
    {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context, String applicationId)
    {
    }
}
