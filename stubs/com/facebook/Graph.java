/*
 * Keeps every user, score and request in static maps that all sessions share and nothing clears,
 * and answers a path of a node and an optional edge from them.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for Facebook's Graph API servers, which can't be reached here: a small in-memory graph of users (the
 * one local user, who is "me" to every open session, and those a test adds), their scores and app requests.
 **/
public class Graph
{
    private static final String ME = "100001";

    private static final Map<String, JSONObject> sUsers = new LinkedHashMap<String, JSONObject>();
    private static final Map<String, Integer> sScores = new LinkedHashMap<String, Integer>();
    private static final Map<String, JSONObject> sRequests = new LinkedHashMap<String, JSONObject>();
    private static int sLastId = 1000;

    static
    {
        addUser(ME, "Local Player", "player@example.com");
    }

    /** Adds a user (email may be null) to the graph. */
    public static void addUser(String id, String name, String email)
    {
        try
        {
            JSONObject picture = new JSONObject().put("url", "https://graph.facebook.com/" + id + "/picture");
            sUsers.put(id, new JSONObject().put("id", id).put("name", name).putOpt("email", email)
                    .put("picture", new JSONObject().put("data", picture)));
        }
        catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
    }

    /** Answers a request: a graph object, or an error for an unknown path or id or a session not open. */
    static Response answer(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod)
    {
        if (session == null || !session.isOpened())
            return new Response(null, new FacebookRequestError("a request needs an open session"));
        String[] parts = graphPath.split("/");
        String node = parts[0].equals("me") ? ME : parts[0];
        String edge = parts.length > 1 ? parts[1] : null;
        boolean user = sUsers.containsKey(node);
        JSONObject answer = null;
        try
        {
            if (edge == null && httpMethod == HttpMethod.GET)
                answer = sUsers.get(node);
            else if (edge == null && httpMethod == HttpMethod.DELETE && sRequests.remove(node) != null)
                answer = new JSONObject().put("success", true);
            else if ("scores".equals(edge) && httpMethod == HttpMethod.GET)
                answer = scores();
            else if ("scores".equals(edge) && httpMethod == HttpMethod.POST && user)
            {
                // A missing or non-numeric score throws NumberFormatException out of answer here,
                // where the Graph API answers an error.
                sScores.put(node, Integer.valueOf(parameters.getString("score")));
                answer = new JSONObject().put("success", true);
            }
            else if ("friends".equals(edge) && httpMethod == HttpMethod.GET && user)
            {
                JSONArray data = new JSONArray();
                for (JSONObject u : sUsers.values())
                    if (!u.getString("id").equals(node))
                        data.put(u);
                answer = new JSONObject().put("data", data);
            }
            else if ("apprequests".equals(edge) && httpMethod == HttpMethod.GET && user)
            {
                JSONArray data = new JSONArray();
                for (JSONObject r : sRequests.values())
                    if (r.getJSONObject("to").getString("id").equals(node))
                        data.put(r);
                answer = new JSONObject().put("data", data);
            }
            else if (edge != null && httpMethod == HttpMethod.POST && user)
            {
                // A POST to any other edge, such as feed, only answers fresh ids and keeps
                // nothing, whereas the Graph API publishes the post.
                String id = Integer.toString(++sLastId);
                answer = new JSONObject().put("id", id).put("post_id", node + "_" + id);
            }
        }
        catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
        if (answer == null)
            return new Response(null, new FacebookRequestError("unknown path or id: " + httpMethod + " " + graphPath));
        return new Response(new GraphObject(answer), null);
    }

    /** Sends an app request from "me" to the "to" user with the message and data; answers its id. */
    public static String sendRequest(Session session, Bundle parameters)
    {
        JSONObject to = sUsers.get(parameters.getString("to"));
        if (session == null || !session.isOpened() || to == null)
            throw new FacebookException("the request can't be sent to " + parameters.getString("to"));
        try
        {
            String id = Integer.toString(++sLastId);
            JSONObject from = sUsers.get(ME);
            sRequests.put(id, new JSONObject().put("id", id).put("message", parameters.getString("message"))
                    .put("from", new JSONObject().put("id", ME).put("name", from.getString("name")))
                    .put("to", new JSONObject().put("id", to.getString("id")).put("name", to.getString("name")))
                    .putOpt("data", parameters.getString("data")));
            return id;
        }
        catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
    }

    private static JSONObject scores() throws JSONException
    {
        List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(sScores.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>()
        {
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b)
            {
                return b.getValue().compareTo(a.getValue());
            }
        });
        JSONArray data = new JSONArray();
        for (Map.Entry<String, Integer> e : entries)
            data.put(new JSONObject().put("score", e.getValue()).put("user", sUsers.get(e.getKey())));
        return new JSONObject().put("data", data);
    }
}
