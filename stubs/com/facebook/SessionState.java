package com.facebook;

/** Stands in for the Facebook Android SDK 3.x (com.facebook.SessionState): the states of a Session. */
public enum SessionState
{
    CREATED,
    CREATED_TOKEN_LOADED,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
