package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

/**
 * Stands in for the Facebook Android SDK 3.x (com.facebook.Request): a Graph API request, answered by the in-memory
 * Graph stand-in; executeAsync gives the answer to the callback on the main thread.
 **/
public class Request
{
    public interface Callback
    {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback
    {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session mSession;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
    {
        mSession = session;
        mGraphPath = graphPath;
        mParameters = parameters;
        mHttpMethod = httpMethod;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback)
    {
        return new Request(session, "me", null, HttpMethod.GET, new Callback()
        {
            @Override
            public void onCompleted(Response response)
            {
                GraphObject user = response.getGraphObject();
                callback.onCompleted(user != null ? new GraphUser(user.getInnerJSONObject()) : null, response);
            }
        });
    }

    public void executeAsync()
    {
        // The graph is read on the calling thread and executeAsync returns nothing, unlike the
        // SDK, which runs the request in a background task that it returns.
        final Response response = Graph.answer(mSession, mGraphPath, mParameters, mHttpMethod);
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                mCallback.onCompleted(response);
            }
        });
    }
}
