/*
 * Every state change goes through setState, which calls the callback given to open at once on the
 * caller's thread.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the Facebook Android SDK 3.x (com.facebook.Session). Facebook can't be reached here: the login UI
 * signs in the one local user of the Graph stand-in at once. The token and its permissions are kept in the app's
 * SharedPreferences, so that a later new Session starts in CREATED_TOKEN_LOADED.
 **/
public class Session
{
    public interface StatusCallback
    {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder
    {
        private final Context mContext;

        public Builder(Context context)
        {
            mContext = context;
        }

        /** One app is served here: the id is not kept. */
        public Builder setApplicationId(String applicationId)
        {
            return this;
        }

        public Session build()
        {
            return new Session(mContext);
        }
    }

    public static class NewPermissionsRequest
    {
        final List<String> mPermissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions)
        {
            mPermissions = permissions;
        }

        public NewPermissionsRequest setRequestCode(int requestCode)
        {
            // The code is ignored, as no login activity ever returns a result here.
            return this;
        }

        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience defaultAudience)
        {
            return this;
        }
    }

    private static Session sActiveSession;

    private final SharedPreferences mCache;
    private SessionState mState;
    private String mToken;
    private List<String> mPermissions;
    private StatusCallback mCallback;

    public Session(Context context)
    {
        mCache = context.getSharedPreferences("com.facebook.Session", Context.MODE_PRIVATE);
        mToken = mCache.getString("token", null);
        mPermissions = new ArrayList<String>(mCache.getStringSet("permissions", new HashSet<String>()));
        mState = mToken != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
    }

    public static Session getActiveSession()
    {
        return sActiveSession;
    }

    public static void setActiveSession(Session session)
    {
        sActiveSession = session;
    }

    /** The login UI signs in the local user with the asked permissions; without it nothing opens. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
            StatusCallback callback)
    {
        // Without the login UI this gives null even when a token is stored, where the SDK opens
        // the session from its cache.
        if (!allowLoginUI)
            return null;
        Session session = new Session(activity);
        setActiveSession(session);
        session.open(AccessToken.createFromExistingAccessToken(UUID.randomUUID().toString(), null, null, null,
                permissions), callback);
        return session;
    }

    public void open(AccessToken accessToken, StatusCallback callback)
    {
        mToken = accessToken.mToken;
        mPermissions = new ArrayList<String>();
        if (accessToken.mPermissions != null)
            mPermissions.addAll(accessToken.mPermissions);
        mCallback = callback;
        save();
        setState(SessionState.OPENED);
    }

    public void requestNewReadPermissions(NewPermissionsRequest request)
    {
        // Permissions are granted at once, even on a session that is not open, which still moves
        // to OPENED_TOKEN_UPDATED; the SDK throws for a session that is not open.
        addPermissions(request.mPermissions);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request)
    {
        addPermissions(request.mPermissions);
    }

    /** No login activity runs here: there is no result to take. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    /** The permissions are kept up to date here already. */
    public void refreshPermissions()
    {
    }

    public void closeAndClearTokenInformation()
    {
        mCache.edit().clear().commit();
        mToken = null;
        mPermissions = new ArrayList<String>();
        if (mState != SessionState.CLOSED)
            setState(SessionState.CLOSED);
    }

    public SessionState getState()
    {
        return mState;
    }

    public boolean isOpened()
    {
        return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
    }

    public String getAccessToken()
    {
        return mToken;
    }

    public List<String> getPermissions()
    {
        return mPermissions;
    }

    private void addPermissions(List<String> permissions)
    {
        for (String permission : permissions)
            if (!mPermissions.contains(permission))
                mPermissions.add(permission);
        save();
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    private void save()
    {
        Set<String> permissions = new HashSet<String>(mPermissions);
        mCache.edit().putString("token", mToken).putStringSet("permissions", permissions).commit();
    }

    private void setState(SessionState state)
    {
        mState = state;
        if (mCallback != null)
            mCallback.call(this, state, null);
    }
}
