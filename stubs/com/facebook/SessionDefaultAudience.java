package com.facebook;

/** Stands in for the Facebook Android SDK 3.x (com.facebook.SessionDefaultAudience): who sees what the app posts. */
public enum SessionDefaultAudience
{
    FRIENDS
}
