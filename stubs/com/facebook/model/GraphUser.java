package com.facebook.model;

import org.json.JSONObject;

/** Stands in for the Facebook Android SDK 3.x (com.facebook.model.GraphUser): a user's graph object. */
public class GraphUser extends GraphObject
{
    public GraphUser(JSONObject json)
    {
        super(json);
    }

    public String getId()
    {
        return mJson.optString("id");
    }

    public String getName()
    {
        return mJson.optString("name");
    }
}
