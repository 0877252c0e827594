package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;

// Stand-in for the Vungle SDK: init fetches a blank placeholder ad, playable once the main thread
// runs again. Playing it uses it up: it starts, is viewed to its end (it lasts no time) and ends,
// and the next one is fetched. With none playable, playAd reports the ad unavailable.
public class VunglePub {
    private static VunglePub sInstance = null;

    private Handler mHandler = null;
    private EventListener[] mListeners = new EventListener[0];
    private boolean mPlayable = false;

    public static VunglePub getInstance() {
        if (sInstance == null) {
            sInstance = new VunglePub();
        }
        return sInstance;
    }

    public void init(Context context, String appId) {
        mHandler = new Handler(context.getMainLooper());
        fetch();
    }

    private void fetch() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setPlayable(true);
            }
        });
    }

    private void setPlayable(boolean playable) {
        mPlayable = playable;
        for (EventListener listener : mListeners) {
            listener.onAdPlayableChanged(playable);
        }
    }

    public void setEventListeners(EventListener... listeners) {
        mListeners = listeners;
    }

    public boolean isAdPlayable() {
        return mPlayable;
    }

    public void playAd() {
        if (!mPlayable) {
            for (EventListener listener : mListeners) {
                listener.onAdUnavailable("no ad fetched");
            }
            return;
        }
        setPlayable(false);
        for (EventListener listener : mListeners) {
            listener.onAdStart();
            listener.onVideoView(true, 0, 0);
            listener.onAdEnd(false);
        }
        fetch();
    }

    // a placeholder ad ends as soon as it starts: there is no playback to pause or resume
    public void onResume() {
    }

    public void onPause() {
    }
}
