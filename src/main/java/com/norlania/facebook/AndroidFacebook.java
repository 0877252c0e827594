/*
 * Connects native game code to the Facebook Android SDK. It covers session login and permission
 * requests, app requests, scores, photo and action publishing, and lookups of avatars, email and
 * friends. Most public methods post a Runnable to ClawActivityCommon.mActivity's UI thread. That
 * Runnable builds a Graph API Request on the active Session and runs it asynchronously, and
 * results return through the private native static callbacks at the end. The constructor must run
 * first: it sets sInstance, registers the activity listener and may reopen a stored token. The
 * session callback then fills mUserId and mUserName, and reads mAskPublicPermission, which
 * authenticate sets.
 */
package com.norlania.facebook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;
import com.Nornetia.Android.ClawActivityListener;
import com.facebook.AccessToken;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidFacebook implements ClawActivityListener
{
    /**
     * Holds the most recently constructed instance; only the constructor assigns it.
     */
    public static AndroidFacebook sInstance;

    /**
     * Request code given to both permission requests; their results come back through
     * onActivityResult, which forwards every code to the session.
     */
    private static final int REAUTH_ACTIVITY_CODE = 100;


	/**
	 * Filled by the "me" request once a session reaches OPENED, and reset to "" when that request
	 * returns no user; getUserId and getUserName read these values.
	 */
	private String 	mUserId 	= "";
	private String 	mUserName 	= "";
    /**
     * Used as the Graph path prefix in getScores ("<appId>/scores") and, through the constructor
     * parameter, for app activation.
     */
    private String mAppId = "";


	/**
	 * Restores a login only when no session is active yet. It builds a session for appId and, if a
	 * token was saved under "fb_access_token", removes that preference before opening the session
	 * with the token, so a saved token is used by one construction only. If a session is already
	 * active, the saved token is left in preferences untouched. App activation is posted to the UI
	 * thread in both cases.
	 */
	public AndroidFacebook(String appId)
	{
        sInstance = this;
        mAppId = appId;

        // Activity-scoped private preferences; the same object is kept in mPreferences for the
        // token lookup and removal below.
        mPreferences    = ClawActivityCommon.mActivity.getPreferences(Context.MODE_PRIVATE);
        String access_token = mPreferences.getString("fb_access_token",null);
        mAskPublicPermission = false;


        // Registers this object with ClawActivityCommon as a listener before any session is opened
        // here.
        ClawActivityCommon.AddListener(this);

        // The built session is not opened or made active when no token was saved; authenticate
        // later replaces it with a session of its own.
        Session session = Session.getActiveSession();
        if (session == null) {
            Log.d("AndroidFacebook", "facebook old session exist");
            session = new Session.Builder(ClawActivityCommon.mActivity).setApplicationId(appId).build();

            if(access_token != null)
            {
                Log.d("AndroidFacebook", "facebook oold Acces token exist");
                SharedPreferences.Editor editor = mPreferences.edit();
                // Writing null for a SharedPreferences key removes it; commit writes
                // synchronously, so the token is gone before the open below starts.
                editor.putString("fb_access_token", null);
                editor.commit();

                // Only the token string is supplied; expiration, refresh time, source and
                // permissions are left null.
                AccessToken accessToken = AccessToken.createFromExistingAccessToken(access_token,null,null,null,null);
                // Opening with callbackSession routes the resulting state changes to
                // onSessionStateChange; making the session active lets later
                // Session.getActiveSession calls find it.
                session.open(accessToken, callbackSession);
                Session.setActiveSession(session);



            }
        }

        Runnable runnable = new Runnable() {
            public void run() {

               AppEventsLogger.newLogger(ClawActivityCommon.mActivity);
               AppEventsLogger.activateApp(ClawActivityCommon.mActivity, appId);
            }
        };

        ClawActivityCommon.mActivity.runOnUiThread(runnable);

	}
	
	/**
	 * Hands every activity result to the active session so login and permission dialogs can
	 * finish, then asks the SDK to refresh the permission list that checkPermission and
	 * publishAction read. Nothing happens when no session is active.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		Log.d("AndroidFacebook", " facebook onActivityResult "+requestCode+" i "+resultCode);
        Session session = Session.getActiveSession();
        if (session != null)
        {
            Log.d("AndroidFacebook", "facebook onActivityResult jest aktywna sesja ");
            session.onActivityResult(ClawActivityCommon.mActivity, requestCode, resultCode, intent);
            session.refreshPermissions();
        }
	
	}

    private SharedPreferences mPreferences;

    /**
     * Shared by the constructor and both authenticate paths, so every session this class opens
     * reports to the same state handler.
     */
    private Session.StatusCallback callbackSession = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
           onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Handles two groups of states. OPENED fetches the user profile asynchronously and then
     * reports success; CLOSED and CLOSED_LOGIN_FAILED clear the token and report failure on the UI
     * thread. Any other state falls through the switch without action.
     */
    private void onSessionStateChange(final Session session, SessionState state, Exception exception)
    {

        Log.d("AndroidFacebook", "facebook onSessionStateChange"+state);

        switch (state)
        {
            case OPENED: {
                Log.d("AndroidFacebook", "facebook Logged in...");
                // Copies the flag at open time, so an authenticate call made while the profile
                // request is in flight does not change this login's behaviour.
                final boolean askForPublishAtStart = mAskPublicPermission;

                // The callback runs whether or not a user came back: with no user the id and name
                // become "" and success is still reported. Any publish-permission request is
                // started before the native side is told of the login.
                Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

                    @Override
                    public void onCompleted(GraphUser user, Response response) {

                        if (user != null) {
                            mUserId = user.getId();
                            mUserName = user.getName();
                        } else {
                            mUserId = "";
                            mUserName = "";
                        }
                        Log.d("AndroidFacebook", "facebook auth true ended "+mUserId+" name "+mUserName);

                        if(askForPublishAtStart)
                        {
                            requestPublishPermissions(session);
                        }

                        onAuthenticationChanged(true);

                    }

                });

                request.executeAsync();
                Log.d("AndroidFacebook", "facebook auth true ");
            }

            break;
            case CLOSED_LOGIN_FAILED:
            case CLOSED:
            {
                // Clearing the cached token means the next new Session in authenticate does not
                // start in CREATED_TOKEN_LOADED with the token of the closed session.
                session.closeAndClearTokenInformation();
                Log.d("AndroidFacebook", "facebook auth false or cancel ");
                Runnable runnableFail = new Runnable() {

                    public void run()
                    {
                        onAuthenticationChanged(false);
                    }
                };

                ClawActivityCommon.mActivity.runOnUiThread(runnableFail);
            }
            break;


        }
    }
    /**
     * Set by authenticate and false after construction; read once per OPENED transition to decide
     * whether to ask for publish_actions.
     */
    private boolean mAskPublicPermission;

	/**
	 * Always creates a new session and makes it active, replacing any earlier one. A cached token
	 * (CREATED_TOKEN_LOADED) is reopened on the UI thread without login UI. Otherwise the login UI
	 * is shown only when allowLoginUi is true; if not, failure is reported at once on the calling
	 * thread. Example: authenticate(false, false, true) with no cached token calls
	 * onAuthenticationChanged(false) and leaves mAskPublicPermission true.
	 */
	public void authenticate(boolean allowLoginUi,boolean email,boolean publish_actions)
   {

       mAskPublicPermission = publish_actions;


       final List<String> permissions;

       if(email)
       {
           // The email flag only adds "email"; "public_profile" and "user_friends" are requested
           // either way.
           permissions = Arrays.asList("public_profile", "email", "user_friends");
       }
       else
       {
           permissions = Arrays.asList("public_profile", "user_friends");
       }


       final Session session = new Session(ClawActivityCommon.mActivity);
       Session.setActiveSession(session);



        // The state reflects whether the new session picked up a cached token when it was
        // constructed.
        SessionState state = session.getState();
        if(state.equals(SessionState.CREATED_TOKEN_LOADED))
        {
            Log.d("AndroidFacebook", "facebook authenticate Load");
            Runnable runnableLoad = new Runnable() {

                public void run()
                {
                    // Rebuilds a token from the active session's own token and permission list;
                    // expiration is passed as null.
                    AccessToken accessToken =   AccessToken.createFromExistingAccessToken(Session.getActiveSession().getAccessToken(),null,null, null, Session.getActiveSession().getPermissions());
                    session.open(accessToken,callbackSession);


                }
            };

            ClawActivityCommon.mActivity.runOnUiThread(runnableLoad);



        }
        else
        {
            if(allowLoginUi)
            {

                Log.d("AndroidFacebook", "facebook authenticate allowlogin");


                Runnable runnableNew = new Runnable() {

                    public void run()
                    {
                     // Opens with login UI allowed and the chosen read permissions; the returned
                     // session is stored as active so later Graph calls use it.
                     Session session2 = Session.openActiveSession(ClawActivityCommon.mActivity, true, permissions, callbackSession);

                     Session.setActiveSession(session2);

                    }
                };

                ClawActivityCommon.mActivity.runOnUiThread(runnableNew);
            }
            else
            {
                // Unlike the CLOSED path, this failure report is not posted to the UI thread.
                onAuthenticationChanged(false);
            }



        }
    }



	/**
	 * Shows the Requests dialog with a message, an optional recipient in "to", and optional
	 * key/value pairs serialized as a JSON string in "data". A request id returned by the dialog
	 * is passed to onRequestSent. Errors are only logged, and a completion without a "request"
	 * value produces no callback. Example: properties [{"gift","1"}] give data {"gift":"1"}, which
	 * getRequests later parses back.
	 */
	public  void sendRequest(final AndroidRequestData request)
	{
		Log.d("AndroidFacebook","sendRequest");

		Runnable runnable = new Runnable() {
          
			public void run() 
			{
				Bundle params = new Bundle();
				params.putString("message", request.message);
				
				if(request.userId != null)
				{
					params.putString("to", request.userId);
				}
				
				if(request.properties != null)
				{
					try 
					{
						JSONObject jsonData = new JSONObject();
		
						for(int i = 0 ; i < request.properties.length; i++)
						{
							// putOpt skips a pair whose key or value is null; a repeated key
							// overwrites the earlier value.
							jsonData.putOpt(request.properties[i].key, request.properties[i].value);
						}
						
						params.putString("data", jsonData.toString());
					} 
					catch (JSONException e)
					{
						// If building the JSON fails, the dialog is still shown, just without the
						// "data" parameter.
						Log.d("AndroidFacebook", e.toString());
					}
				}
				
				WebDialog requestsDialog = (
						new WebDialog.RequestsDialogBuilder(ClawActivityCommon.mActivity,
								Session.getActiveSession(),
								params))
								.setOnCompleteListener(new WebDialog.OnCompleteListener() {
						
								    @Override
								    public void onComplete(Bundle values,FacebookException error)
								    {
								        if (error != null)
								        {
								            Log.d("AndroidFacebook","facebook request not sent");
								        }
								        else
								        {							        
								            // A success without a "request" entry gives the native
								            // side no notification.
								            final String requestId = values.getString("request");
								            if (requestId != null)
								            {
								            	onRequestSent(requestId);
								            }
								        }   
								    }
								})
								.build();

				requestsDialog.show();
			}
		};
		
		ClawActivityCommon.mActivity.runOnUiThread(runnable);
	}


    /**
     * Same dialog as sendRequest, but the result is reported through onRequestSentCallback
     * together with the caller's callback object. That object is passed through unchanged, so the
     * native side can tell which send finished.
     */
    public  void sendRequest(final AndroidRequestData request,final AndroidRequestCallback callback)
    {
        Runnable runnable = new Runnable() {

            public void run()
            {
                Bundle params = new Bundle();
                params.putString("message", request.message);

                if(request.userId != null)
                {
                    params.putString("to", request.userId);
                }

                if(request.properties != null)
                {
                    try
                    {
                        JSONObject jsonData = new JSONObject();

                        for(int i = 0 ; i < request.properties.length; i++)
                        {
                            jsonData.putOpt(request.properties[i].key, request.properties[i].value);
                        }

                        params.putString("data", jsonData.toString());
                    }
                    catch (JSONException e)
                    {
                        Log.d("AndroidFacebook", e.toString());
                    }
                }

                WebDialog requestsDialog = (
                        new WebDialog.RequestsDialogBuilder(ClawActivityCommon.mActivity,
                                Session.getActiveSession(),
                                params))
                        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                            @Override
                            public void onComplete(Bundle values,FacebookException error)
                            {
                                if (error != null)
                                {
                                    Log.d("AndroidFacebook","facebook request not sent");
                                }
                                else
                                {
                                    final String requestId = values.getString("request");
                                    if (requestId != null)
                                    {
                                        onRequestSentCallback(requestId,callback);
                                    }
                                }
                            }
                        })
                        .build();

                requestsDialog.show();
            }
        };

        ClawActivityCommon.mActivity.runOnUiThread(runnable);
    }

	/**
	 * Fetches the user's pending app requests and turns each entry into an AndroidRequestData.
	 * Each one is delivered separately through onRequestReceived, with no count or end-of-list
	 * callback. An error, a missing graph object or an empty "data" array produces no native call.
	 */
	public void getRequests()
	{
		Runnable runnable = new Runnable() {
              
			public void run() 
			{
				Bundle params = new Bundle();
				
				// The token is sent explicitly as a parameter, as well as through the session
				// given to the Request.
				params.putString("access_token", Session.getActiveSession().getAccessToken());
				
				new Request(Session.getActiveSession(), "me/apprequests",params, HttpMethod.GET, new Request.Callback()
				{	
						@Override
						public void onCompleted(Response response)
						{							
							 GraphObject responseObject = response.getGraphObject();
						     FacebookRequestError error = response.getError();

						     // a failed request carries no graph object
						     if (error != null || responseObject == null)
						     {
						    	 return;
						     }
				
						     try 
						     {
								JSONObject	responseJSON 		= responseObject.getInnerJSONObject();
								// getJSONArray throws when "data" is absent; the catch below logs
								// it and nothing is delivered.
								JSONArray 	responseDataArray 	= responseJSON.getJSONArray("data");
								
								for(int i = 0 ; i < responseDataArray.length(); i++)
								{
									JSONObject 	dataObject = responseDataArray.getJSONObject(i);
									
									// getString throws when id, message or from is missing. That
									// exception ends the loop, so entries already delivered stay
									// delivered and the rest are skipped.
									String requestId 	= dataObject.getString("id");
									String message 		= dataObject.getString("message");
									
									JSONObject 	fromObject = dataObject.getJSONObject("from");
								
									String userId 		= fromObject.getString("id");
									String userName 	= fromObject.getString("name");
									
									AndroidRequestData request = new AndroidRequestData();
									
									request.id = requestId;
									request.userId = userId;
									request.userName = userName;
									request.message = message;
									
									if(dataObject.has("data"))
									{
										 // The "data" field holds a JSON string, as written by
										 // sendRequest, so it is parsed a second time.
										 JSONObject requestData = new JSONObject(dataObject.getString("data"));
										 
										 // The array is sized by key count and g advances in the
										 // loop header, so slot g receives the g-th key. Values
										 // are read back as strings.
										 request.properties = new AndroidRequestProperty[requestData.length()];
									
										 int g = 0;
										 for(Iterator<String> iter = requestData.keys();iter.hasNext();g++)
										 {
											 String key = iter.next();
											 
											 
											 AndroidRequestProperty property = new AndroidRequestProperty();
											 property.key = key;
											 property.value = requestData.getString(key);
											 request.properties[g] = property;
										 }
									}
									
									onRequestReceived(request);
								}
							} 
						     catch (JSONException e) 
						     {
						    	 Log.d("AndroidFacebook", e.toString());
						     }
						     
						     
						}
				}).executeAsync();
			}
		};
		
		ClawActivityCommon.mActivity.runOnUiThread(runnable);
	}
	
	/**
	 * Deletes an app request by using its id as the Graph path. onRequestRemoved is called only
	 * when there is no error; a failure is not reported.
	 */
	public void removeRequest(final String requestId)
	{
		Runnable runnable = new Runnable() {
		
			public void run()
			{
				Bundle params = new Bundle();
				params.putString("access_token", Session.getActiveSession().getAccessToken());
				new Request(Session.getActiveSession(), requestId , params,  HttpMethod.DELETE, new Request.Callback()
					{	
						@Override
						public void onCompleted(Response response)
						{
						    GraphObject 		responseObject 		= response.getGraphObject();
						    FacebookRequestError error 				= response.getError();
					
						    Log.d("AndroidFacebook", "sendScore "+response);
						    
						    if(error == null)
						    {
						    	onRequestRemoved();
						    }
						}
				}).executeAsync();
			}
		};
		
		ClawActivityCommon.mActivity.runOnUiThread(runnable);
	}

	/**
	 * Fetches the app's score list with user id, name and picture, and builds one AndroidScoreData
	 * per entry. The array reaches onScoresReceived only when every entry parses; a JSONException
	 * or a Graph error yields no callback.
	 */
	public void getScores(int count)
	{

		Runnable runnable = new Runnable() {
			     
				public void run() {
					
					
						Bundle params = new Bundle();
						
						params.putString("access_token", Session.getActiveSession().getAccessToken());
						// Field expansion asks for the nested user object so the name and picture
						// URL arrive in the same response.
						params.putString("fields", "score,user{id,name,picture}");
						
						new Request(Session.getActiveSession(), mAppId+"/scores",params,  HttpMethod.GET, new Request.Callback()
						{	
								@Override
								public void onCompleted(Response response)
								{

										 GraphObject responseObject = response.getGraphObject();
										 FacebookRequestError error = response.getError();
									 
										 Log.d("AndroidFacebook", "facebook onScoresReceived "+response);
										 
								    	 try
								    	 {
								    		 if(error == null)
								    		 {
								    			 JSONObject	responseJSON 		= responseObject.getInnerJSONObject();
								    			 JSONArray 	responseDataArray 	= responseJSON.getJSONArray("data");
								    			 

								    			 AndroidScoreData[] scores = new AndroidScoreData[responseDataArray.length()];

								    			 
								    			 for(int i = 0 ; i < scores.length; i++)
								    			 {
								    				 JSONObject 	response_data_object = responseDataArray.getJSONObject(i);
								    				 
								    				 JSONObject 	user 	 		= response_data_object.getJSONObject("user");
								    				 String			userId 			= user.getString("id");
								    				 String			userName 		= user.getString("name");
								    				 // The picture URL sits at user.picture.data.url; any
								    				 // missing level throws and drops the whole result.
								    				 String			userImageUrl 	= user.getJSONObject("picture").getJSONObject("data").getString("url");
								    				  
								    				 // getInt throws when "score" is missing, which also
								    				 // discards the entire list.
								    				 int 			score 		= response_data_object.getInt("score");

								    				 scores[i] = new AndroidScoreData(userId,
								    						 						  userName,
								    						 						  userImageUrl,
								    						 						  score);
								    					
								    			 }
								    			 
						
								    			 onScoresReceived(scores);
								    			 
								    		 }
								    	 }
								    	 catch(JSONException e)
								    	 {
								    		 Log.d("AndroidFacebook onScoresReceived", e.toString());
								    	 }
								}
						}).executeAsync();
				}			
		};
		
		
		ClawActivityCommon.mActivity.runOnUiThread(runnable);
	}

    /**
     * Receives the full parsed score array, in response order.
     */
    private native static void onScoresReceived(AndroidScoreData[] scores);

	/**
	 * Posts the score as a decimal string to me/scores, e.g. 1500 becomes "1500". onScoreSent is
	 * called only on success; failures are only logged.
	 */
	public void sendScore(final int score) 
	{	
	
		Runnable runnable = new Runnable() {
		     
			public void run() 
			{
				Bundle params = new Bundle();
				params.putString("score", Integer.toString(score));
				
				params.putString("access_token", Session.getActiveSession().getAccessToken());
				
				new Request(Session.getActiveSession(), "me/scores", params,  HttpMethod.POST, new Request.Callback()
				{	
						@Override
						public void onCompleted(Response response)
						{
						    GraphObject 		responseObject 	= response.getGraphObject();
						    FacebookRequestError error 			= response.getError();
					
						    Log.d("AndroidFacebook", "sendScore "+response);
						    
						    if(error == null)
						    {
						    	onScoreSent();
						    }
						}
				}).executeAsync();
			}
		};
		
		ClawActivityCommon.mActivity.runOnUiThread(runnable);
	}

    /**
     * Uploads the given bytes as "source" together with a caption to me/photos. Exactly one
     * onImagePublished call follows each completed request: the returned "post_id", or "" on a
     * Graph error or when that field is missing.
     */
    public void publishImage(final byte[] pixels, final String message)
    {
        Runnable runnable = new Runnable() {

            public void run()
            {
                Bundle params = new Bundle();

                // The byte array is added to the Bundle unmodified.
                params.putByteArray("source",pixels);
                params.putString("message", message);

                new Request(Session.getActiveSession(), "me/photos", params, HttpMethod.POST, new Request.Callback()
                {
                    @Override
                    public void onCompleted(Response response)
                    {
                        GraphObject      responseObject  = response.getGraphObject();
                        FacebookRequestError error       = response.getError();

                        Log.d("AndroidFacebook","facebook image publish"+response);

                        String postId ="";

                        if(error == null)
                        {
                            try
                            {
                                JSONObject 	responseJSON = responseObject.getInnerJSONObject();
                                postId = responseJSON.getString("post_id");
                                onImagePublished(postId);

                            }
                            catch(JSONException e)
                            {
                                Log.d("AndroidFacebookAction", e.toString());
                                onImagePublished("");
                            }
                        }
                        else
                        {
                            onImagePublished("");
                        }


                    }
                }).executeAsync();
            }
        };

        ClawActivityCommon.mActivity.runOnUiThread(runnable);
    }


    /**
     * Posts one parameter, objectName set to objectUrl, to the given Graph path. For example,
     * objectName "level" sends level=<objectUrl>. The permission check runs on the calling thread;
     * when an active session lacks publish_actions, the method returns without any callback.
     * Otherwise onActionPublished receives the new object's "id", or "" on error or a missing id.
     */
    public  void publishAction(final String graphPath,final String objectName,final String objectUrl)
    {
        Session session = Session.getActiveSession();
        if (session != null) {

            // Check for publish permissions
            List<String> permissions = session.getPermissions();
            if (!permissions.contains("publish_actions")) {
                return;
            }
        }

		Runnable runnable = new Runnable() {
			     
				public void run() 
				{
						Bundle params = new Bundle();
						params.putString(objectName, objectUrl);
						
						Request request = new Request(Session.getActiveSession(),
								graphPath, 
								params, 
								HttpMethod.POST,
								new Request.Callback()
								{	
									@Override
									public void onCompleted(Response response)
									{
										GraphObject 		responseObject 	= response.getGraphObject();
									    FacebookRequestError error  		= response.getError();
									
									    Log.d("AndroidFacebook", "facebook publishAction "+response);
									    
									    String actionId ="";

									    if(error == null)
									    {
									    	try
									    	{
									    		JSONObject 	responseJSON 	= responseObject.getInnerJSONObject();

                                                Log.d("AndroidFacebookAction", "facebook publishAction "+response);


									    		actionId 					= responseJSON.getString("id");



										    	onActionPublished( actionId );	    		
									    		
									    	}
									    	catch(JSONException e)
									    	{
									    		 Log.d("AndroidFacebookAction", e.toString());
									    		 onActionPublished( "" );
									    	}
									    }
									    else
									    {
									    	onActionPublished( "" );
									    }
									    
									    
									}
						});
						
						request.executeAsync();
				}
				
		};
		
		ClawActivityCommon.mActivity.runOnUiThread(runnable);
	}

	/**
	 * Returns "" until the first profile request after login completes with a user.
	 */
	public String getUserId()
	{
		return mUserId;
	}
	
	/**
	 * Same lifetime as getUserId: set alongside it in the OPENED handler.
	 */
	public String getUserName()
	{
		return mUserName;
	}
	
	/**
	 * Shows a modal alert that cannot be dismissed with back; the OK button has no listener and
	 * just closes the dialog.
	 */
	void showError(final String message)
	{
		Runnable runnable = new Runnable() 
		{
	        public void run() 
	        {
	            AlertDialog.Builder builder = new AlertDialog.Builder(ClawActivityCommon.mActivity);
	            builder.setTitle("Error");
	            builder.setMessage(message);
	            builder.setCancelable(false);
	            builder.setPositiveButton("OK", null);
	            builder.create().show();

	        }
		};
	
		ClawActivityCommon.mActivity.runOnUiThread(runnable);
	}
	
	/**
	 * Looks up one user's id, name and a 200x200 picture. "redirect" false makes the picture come
	 * back as JSON data instead of an image redirect. The result is delivered through
	 * onAvatarsReceived only on success; errors and parse failures are just logged.
	 */
	public void getAvatar(final String fbId)
	{
		 Runnable runnable = new Runnable() 
		 {		     
	        public void run()
	        {
	        	
	        	
	        	Bundle params = new Bundle();
	        	params.putBoolean("redirect", false);
	        	params.putString("fields", "id,name,picture.width(200).height(200)");
	        	params.putString("access_token", Session.getActiveSession().getAccessToken());
	        	
	        	Log.d("AndroidFacebook", "facebook getAvatar "+fbId);
	    		
	        	new Request(Session.getActiveSession(), fbId,params, HttpMethod.GET, new Request.Callback()
	        		{	
	        				@Override
	        				public void onCompleted(Response response)
	        				{
	        					 GraphObject responseObject = response.getGraphObject();
	        					 FacebookRequestError error = response.getError();
    							
	        					 Log.d("AndroidFacebook", "facebook getar avatar "+response);
						    
	        					 if(error == null)
	        					 {
	        						 try 
	        						 {
										JSONObject data_object = responseObject.getInnerJSONObject();
								
										String 			userId 		= data_object.getString("id");
										String 			userName 	= data_object.getString("name");
										
										// The image URL is nested at picture.data.url.
										String 			imageURL	= data_object.getJSONObject("picture").getJSONObject("data").getString("url");
										
										AndroidAvatarData avatar = new  AndroidAvatarData(userId,
																			 userName,
																			 imageURL);
										
										Log.d("AndroidFacebook", "facebook geta avatar onAvatarsReceived");
										onAvatarsReceived(avatar);
									} 
	        						 catch (JSONException e) 
	        						 {
	        							Log.d("AndroidFacebook", "facebook geta avatar onAvatarsReceived error");
	        							Log.d("AndroidFacebook", e.toString());
	        						 }
	        					 }
	        					 
	        				}
	        				
	        		}).executeAsync();
	        }
	    };
	    
	    ClawActivityCommon.mActivity.runOnUiThread(runnable);
	}


    /**
     * Requests the user's id and email. onEmailAdressReceived gets exactly one call per completed
     * request: the email, or "" on a Graph error or when parsing fails, including an absent email
     * field, which makes getString throw.
     */
    public void getEmailAdress(final String fbId)
    {
         Runnable runnable = new Runnable()
         {
            public void run()
            {


                Bundle params = new Bundle();

                params.putString("fields", "id,email");
                params.putString("access_token", Session.getActiveSession().getAccessToken());

                new Request(Session.getActiveSession(), fbId,params, HttpMethod.GET, new Request.Callback()
                {
                        @Override
                        public void onCompleted(Response response)
                        {
                             GraphObject responseObject = response.getGraphObject();
                             FacebookRequestError error = response.getError();
                             Log.d("AndroidFacebook", "facebook getar avatar "+response);

                             if(error == null)
                             {
                                 try
                                 {
                                    JSONObject data_object = responseObject.getInnerJSONObject();

                                    String 			userId 		= data_object.getString("id");
                                    String 			userEmail 	= data_object.getString("email");



                                    onEmailAdressReceived(userEmail);

                                } catch (JSONException e)
                                 {
                                     Log.d("AndroidFacebook: getEmailAdress", e.toString());
                                     onEmailAdressReceived("");
                                 }
                             }
                             else
                             {
                                 onEmailAdressReceived("");
                             }

                        }

                }).executeAsync();
            }
        };

        ClawActivityCommon.mActivity.runOnUiThread(runnable);
	}

    /**
     * Fetches the friend list with id, name and a 200x200 picture, and reuses AndroidScoreData so
     * it travels through the same native structure as scores. The list is delivered through
     * onFriendsReceived only when every entry parses.
     */
    public void getFriends(int count)
    {

        Runnable runnable = new Runnable() {

            public void run() {


                Bundle params = new Bundle();

                params.putString("access_token", Session.getActiveSession().getAccessToken());
                params.putString("fields", "id,name,picture.width(200).height(200)");

                new Request(Session.getActiveSession(), "me/friends",params,  HttpMethod.GET, new Request.Callback()
                {
                    @Override
                    public void onCompleted(Response response)
                    {

                        GraphObject responseObject = response.getGraphObject();
                        FacebookRequestError error = response.getError();

                        Log.d("AndroidFacebook", "facebook get freinds "+response);

                        try
                        {
                            if(error == null)
                            {
                                JSONObject	responseJSON 		= responseObject.getInnerJSONObject();
                                JSONArray 	responseDataArray 	= responseJSON.getJSONArray("data");

                                AndroidScoreData[] scores = new AndroidScoreData[responseDataArray.length()];


                                for(int i = 0 ; i < scores.length; i++)
                                {
                                    JSONObject 	response_data_object = responseDataArray.getJSONObject(i);

                                    String			userId 			= response_data_object.getString("id");
                                    String			userName 		= response_data_object.getString("name");
                                    String			userImageUrl 	= response_data_object.getJSONObject("picture").getJSONObject("data").getString("url");

                                    // Friend entries carry no score, so each friend is reported
                                    // with 0.
                                    int 			score 		= 0;

                                    scores[i] = new AndroidScoreData(userId,
                                            userName,
                                            userImageUrl,
                                            score);

                                }


                                onFriendsReceived(scores);

                            }
                        }
                        catch(JSONException e)
                        {
                            Log.d("AndroidFacebook GetFriends", e.toString());
                        }
                    }
                }).executeAsync();
            }
        };


        ClawActivityCommon.mActivity.runOnUiThread(runnable);
    }

    /**
     * Returns false when no session is active or the permission is not in its list. The list is
     * the session's cached one, which onActivityResult refreshes after dialogs complete.
     */
    public boolean checkPermission(String permtocheck)
    {
        Session session = Session.getActiveSession();
        if (session == null)
        {
            Log.d("AndroidFacebook","facebook fbsession not created  ");
            return false;
        }
        else
        {
            List<String> permissions = session.getPermissions();
            if (!permissions.contains(permtocheck))
            {
                Log.d("AndroidFacebook","facebook fbsession permissions without permnission "+permtocheck);
                return false;
            }
            else
            {
                return true;
            }
        }
    }

    /**
     * Asks for read permission permtocheck, plus public_profile, on the UI thread, but only when
     * the active session is open. Otherwise it does nothing. No direct callback follows; a caller
     * sees the outcome by calling checkPermission after the dialog's result passes through
     * onActivityResult.
     */
    public void reqestPermission(String permtocheck)
    {

        Log.d("AndroidFacebook","fbsession reqestPermission try");
        final Session session = Session.getActiveSession();
        final List<String> PERMISSIONS_CHECKS = Arrays.asList("public_profile",permtocheck);
        if (session != null && session.isOpened())
        {

            Runnable runnable = new Runnable() {

                public void run() 
                {
                    Log.d("AndroidFacebook","fbsession reqestPermission ");
                    Session.NewPermissionsRequest reauthRequest = new Session.NewPermissionsRequest(ClawActivityCommon.mActivity,PERMISSIONS_CHECKS).
                            setRequestCode(REAUTH_ACTIVITY_CODE);

                    session.requestNewReadPermissions(reauthRequest);
                 }
            };

            ClawActivityCommon.mActivity.runOnUiThread(runnable);

        }

    }


    /**
     * Called from the OPENED handler when authenticate asked for publishing. It returns early when
     * publish_actions is already granted or there is no session. Otherwise it requests
     * publish_actions on the UI thread with the default audience set to friends, using the same
     * request code as reqestPermission.
     */
    private void requestPublishPermissions(Session session) {
        if (session != null && session.getPermissions().contains("publish_actions")) {
            Log.d("AndroidFacebook","fbsession requestPublishPermissions already granted ");
            return;
        }

        if(session != null)
        {
            final List<String> PERMISSIONS_CHECKS = Arrays.asList("publish_actions");
            Runnable runnable = new Runnable() {

                public void run()
                {
             Log.d("AndroidFacebook","fbsession reqestPermission ");
            Session.NewPermissionsRequest reauthRequest = new Session.NewPermissionsRequest(ClawActivityCommon.mActivity,PERMISSIONS_CHECKS).
            setDefaultAudience(SessionDefaultAudience.FRIENDS).
            setRequestCode(REAUTH_ACTIVITY_CODE);

            session.requestNewPublishPermissions(reauthRequest);

                }
            };

            ClawActivityCommon.mActivity.runOnUiThread(runnable);

        }
    }
	//JNI Calls
	
	private native static void onAvatarsReceived(AndroidAvatarData avatar);
	/**
	 * Receives true after the profile request following a login completes, and false on a closed
	 * or failed session, or when authenticate may not show login UI.
	 */
	private native static void onAuthenticationChanged(boolean authenticated);
	private native static void onScoreSent();
	private native static void onRequestSent(String requestId);
	/**
	 * Receives the same callback object the caller gave to the two-argument sendRequest.
	 */
	private native static void onRequestSentCallback(String requestId,AndroidRequestCallback callback);
	/**
	 * Called once per parsed app request, so the native side collects the entries itself.
	 */
	private native static void onRequestReceived(AndroidRequestData request);
	private native static void onRequestRemoved();
	private native static void onFriendsReceived(AndroidScoreData[] scores);
    /**
     * Receives the post id, or "" to signal failure.
     */
    private native static void onImagePublished(String postId);
    /**
     * Receives the created object's id, or "" on failure; it is not called when publish_actions is
     * missing.
     */
    private native static void onActionPublished(String postId);
    /**
     * Receives the email, or "" on any failure.
     */
    private native static void onEmailAdressReceived(String email);

}
