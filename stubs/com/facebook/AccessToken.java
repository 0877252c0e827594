package com.facebook;

import java.util.Date;
import java.util.List;

/** Stands in for the Facebook Android SDK 3.x (com.facebook.AccessToken): a token string and its permissions. */
public class AccessToken
{
    final String mToken;
    final List<String> mPermissions;

    private AccessToken(String token, List<String> permissions)
    {
        mToken = token;
        mPermissions = permissions;
    }

    /** The dates and the source are not kept here. */
    public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime,
            Date lastRefreshTime, Object accessTokenSource, List<String> permissions)
    {
        return new AccessToken(accessToken, permissions);
    }
}
