package com.facebook;

/** Stands in for the Facebook Android SDK 3.x (com.facebook.HttpMethod): the method of a Graph API request. */
public enum HttpMethod
{
    GET,
    POST,
    DELETE
}
