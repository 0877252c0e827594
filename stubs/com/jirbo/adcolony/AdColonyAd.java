package com.jirbo.adcolony;

// Stand-in for the AdColony SDK's ad: tells whether the attempt to play it showed it.
public class AdColonyAd {
    boolean mShown = false;

    public boolean shown() {
        return mShown;
    }
}
