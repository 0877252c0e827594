package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Graph;
import com.facebook.Session;

/**
 * Stands in for the Facebook Android SDK 3.x (com.facebook.widget.WebDialog): no web page is shown here; the
 * requests dialog sends its app request through the Graph stand-in at once and answers its id as "request".
 **/
public class WebDialog
{
    public interface OnCompleteListener
    {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class RequestsDialogBuilder
    {
        private final Session mSession;
        private final Bundle mParameters;
        private OnCompleteListener mListener;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters)
        {
            mSession = session;
            mParameters = parameters;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener)
        {
            mListener = listener;
            return this;
        }

        public WebDialog build()
        {
            return new WebDialog(mSession, mParameters, mListener);
        }
    }

    private final Session mSession;
    private final Bundle mParameters;
    private final OnCompleteListener mListener;

    private WebDialog(Session session, Bundle parameters, OnCompleteListener listener)
    {
        mSession = session;
        mParameters = parameters;
        mListener = listener;
    }

    public void show()
    {
        Bundle values = new Bundle();
        try
        {
            values.putString("request", Graph.sendRequest(mSession, mParameters));
        }
        catch (FacebookException e)
        {
            mListener.onComplete(null, e);
            return;
        }
        mListener.onComplete(values, null);
    }
}
