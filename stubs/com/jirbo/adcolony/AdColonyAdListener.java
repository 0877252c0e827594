package com.jirbo.adcolony;

// Stand-in for the AdColony SDK's callback for an ad being played.
public interface AdColonyAdListener {
    void onAdColonyAdStarted(AdColonyAd ad);
    void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
