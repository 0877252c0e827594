package com.facebook;

/** Stands in for the Facebook Android SDK 3.x (com.facebook.FacebookException): an error the SDK reports. */
public class FacebookException extends RuntimeException
{
    public FacebookException(String message)
    {
        super(message);
    }
}
