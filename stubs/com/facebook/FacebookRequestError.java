package com.facebook;

/** Stands in for the Facebook Android SDK 3.x (com.facebook.FacebookRequestError): why a Graph API request failed. */
public class FacebookRequestError
{
    private final String mMessage;

    public FacebookRequestError(String message)
    {
        mMessage = message;
    }

    @Override
    public String toString()
    {
        return "{FacebookRequestError: " + mMessage + "}";
    }
}
