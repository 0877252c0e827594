package com.jirbo.adcolony;

// Stand-in for the AdColony SDK's video-for-virtual-currency reward callback.
public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
