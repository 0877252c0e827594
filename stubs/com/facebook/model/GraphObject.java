package com.facebook.model;

import org.json.JSONObject;

/** Stands in for the Facebook Android SDK 3.x (com.facebook.model.GraphObject): the JSON a request answers. */
public class GraphObject
{
    protected final JSONObject mJson;

    public GraphObject(JSONObject json)
    {
        mJson = json;
    }

    public JSONObject getInnerJSONObject()
    {
        return mJson;
    }
}
