package com.jirbo.adcolony;

import android.app.AlertDialog;
import android.content.DialogInterface;

// Stand-in for the AdColony SDK's video-for-virtual-currency ad of a zone: show plays the blank
// placeholder (started, then finished as shown), counts the view and pays the reward when due.
// The confirmation dialog asks before playing; the results dialog tells of a reward.
public class AdColonyV4VCAd extends AdColonyAd {
    private final String mZoneId;
    private AdColonyAdListener mListener = null;
    private boolean mConfirmationDialog = false;
    private boolean mResultsDialog = false;

    public AdColonyV4VCAd(String zoneId) {
        mZoneId = zoneId;
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        mListener = listener;
        return this;
    }

    public AdColonyV4VCAd withConfirmationDialog() {
        mConfirmationDialog = true;
        return this;
    }

    public AdColonyV4VCAd withResultsDialog() {
        mResultsDialog = true;
        return this;
    }

    private int views() {
        Integer views = AdColony.sViews.get(mZoneId);
        return views == null ? 0 : views;
    }

    public int getAvailableViews() {
        return AdColony.sViews.containsKey(mZoneId) ? AdColony.VIEWS_PER_SESSION - views() : 0;
    }

    public boolean isReady() {
        return getAvailableViews() > 0;
    }

    /**
     * This is fixed in this stub, as are the views per session and the reward; the SDK reads them
     * from the zone's settings.
     */
    public int getViewsPerReward() {
        return AdColony.VIEWS_PER_REWARD;
    }

    public int getRemainingViewsUntilReward() {
        return AdColony.VIEWS_PER_REWARD - views() % AdColony.VIEWS_PER_REWARD;
    }

    public String getRewardName() {
        return AdColony.REWARD_NAME;
    }

    public int getRewardAmount() {
        return AdColony.REWARD_AMOUNT;
    }

    public void show() {
        if (!mConfirmationDialog) {
            play();
            return;
        }
        new AlertDialog.Builder(AdColony.sActivity)
                .setMessage("Watch a video to earn " + getRewardAmount() + " " + getRewardName() + "?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        play();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onAdColonyAdAttemptFinished(AdColonyV4VCAd.this);
                    }
                })
                .show();
    }

    /**
     * This runs at once inside show, so the listener's started and finished calls come before show
     * returns; the SDK plays a real video and reports these later.
     */
    private void play() {
        mListener.onAdColonyAdStarted(this);
        mShown = true;
        AdColony.sViews.put(mZoneId, views() + 1);
        mListener.onAdColonyAdAttemptFinished(this);
        if (views() % AdColony.VIEWS_PER_REWARD == 0) {
            for (AdColonyV4VCListener listener : AdColony.sV4VCListeners) {
                listener.onAdColonyV4VCReward(new AdColonyV4VCReward(true, getRewardName(), getRewardAmount()));
            }
            if (mResultsDialog) {
                new AlertDialog.Builder(AdColony.sActivity)
                        .setMessage("You earned " + getRewardAmount() + " " + getRewardName() + ".")
                        .setPositiveButton("OK", null)
                        .show();
            }
        }
    }
}
