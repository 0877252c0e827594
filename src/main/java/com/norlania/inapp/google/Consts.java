package com.norlania.inapp.google;

public class Consts {
    public static final boolean DEBUG = false;
    public static final String TAG = "InAppStore";
    
    // Request code passed to the purchase flows
    static final int RC_REQUEST = 10001;

}
