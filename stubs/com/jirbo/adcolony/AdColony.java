package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;

// Stand-in for the AdColony SDK: configure sets up the app's zones, whose blank placeholder ads
// come available (reported to the availability listeners) once the main thread runs again.
// Each zone offers VIEWS_PER_SESSION views from its configure and counts them; every
// VIEWS_PER_REWARD views earn the zone's reward.
public class AdColony {
    // the settings the placeholder zones are set up with
    static final String REWARD_NAME = "credits";
    static final int REWARD_AMOUNT = 5;
    static final int VIEWS_PER_REWARD = 2;
    static final int VIEWS_PER_SESSION = 10;

    static final HashMap<String, Integer> sViews = new HashMap<String, Integer>(); // views of each ready zone
    static final ArrayList<AdColonyV4VCListener> sV4VCListeners = new ArrayList<AdColonyV4VCListener>();
    static final ArrayList<AdColonyAdAvailabilityListener> sAvailabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();
    static Activity sActivity = null;

    public static void configure(Activity activity, String clientOptions, String appId, final String... zoneIds) {
        sActivity = activity;
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (String zoneId : zoneIds) {
                    sViews.put(zoneId, 0);
                    for (AdColonyAdAvailabilityListener listener : sAvailabilityListeners) {
                        listener.onAdColonyAdAvailabilityChange(true, zoneId);
                    }
                }
            }
        });
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        sV4VCListeners.add(listener);
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        sAvailabilityListeners.add(listener);
    }

    // a placeholder ad ends as soon as it starts: there is no playback to pause
    public static void pause() {
    }

    public static void resume(Activity activity) {
        sActivity = activity;
    }
}
