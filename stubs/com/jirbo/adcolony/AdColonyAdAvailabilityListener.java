package com.jirbo.adcolony;

// Stand-in for the AdColony SDK's callback for a zone's ads becoming (un)available.
public interface AdColonyAdAvailabilityListener {
    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
