package com.facebook;

import com.facebook.model.GraphObject;

/** Stands in for the Facebook Android SDK 3.x (com.facebook.Response): a graph object, or an error and none. */
public class Response
{
    private final GraphObject mGraphObject;
    private final FacebookRequestError mError;

    public Response(GraphObject graphObject, FacebookRequestError error)
    {
        mGraphObject = graphObject;
        mError = error;
    }

    public GraphObject getGraphObject()
    {
        return mGraphObject;
    }

    public FacebookRequestError getError()
    {
        return mError;
    }

    @Override
    public String toString()
    {
        return "{Response: " + (mError != null ? mError : mGraphObject.getInnerJSONObject()) + "}";
    }
}
