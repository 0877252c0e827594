/*
 * Drives AndroidFacebook and checks the engine callbacks it makes. The shadow replaces every
 * callback with a Game.record entry, so each test compares strings in Game.calls. setUp launches
 * the game and builds an instance for app1. tearDown clears the active session and the static
 * instance so no test sees another's login. Answers are posted to the main looper, so tests idle
 * before asserting. signIn logs in and then clears the record, so only the calls under test are
 * checked.
 */
package com.norlania.facebook;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.Nornetia.Android.ClawActivityCommon;
import com.Nornetia.Android.Game;
import com.facebook.Graph;
import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidFacebookTest.ShadowAndroidFacebook.class)
public class AndroidFacebookTest
{
    @Implements(AndroidFacebook.class)
    public static class ShadowAndroidFacebook
    {
        @Implementation protected static void onAuthenticationChanged(boolean a) { Game.record("auth", a); }
        @Implementation protected static void onScoreSent() { Game.record("scoreSent"); }
        @Implementation protected static void onScoresReceived(AndroidScoreData[] s) { scores("scores", s); }
        @Implementation protected static void onFriendsReceived(AndroidScoreData[] s) { scores("friends", s); }
        @Implementation protected static void onRequestSent(String id) { Game.record("sent", id); }
        /**
         * The callback's function number is recorded after the id, which is why the second send is
         * expected as "sent <id> 9".
         */
        @Implementation protected static void onRequestSentCallback(String id, AndroidRequestCallback c) { Game.record("sent", id, c.function); }
        @Implementation protected static void onRequestRemoved() { Game.record("removed"); }
        @Implementation protected static void onRequestReceived(AndroidRequestData r)
        {
            // Only the first property is recorded, as key=value; a request without properties
            // records null.
            Game.record("received", r.id, r.userId, r.userName, r.message, r.properties == null ? null : r.properties[0].key + "=" + r.properties[0].value);
        }
        @Implementation protected static void onAvatarsReceived(AndroidAvatarData a) { Game.record("avatar", a.mUserId, a.mName, a.mPicture); }
        @Implementation protected static void onEmailAdressReceived(String e) { Game.record("email", e); }
        @Implementation protected static void onImagePublished(String id) { Game.record("image", id); }
        @Implementation protected static void onActionPublished(String id) { Game.record("action", id); }
        /**
         * Records one entry per score row in array order; an empty array records nothing.
         */
        static void scores(String tag, AndroidScoreData[] s)
        {
            for (AndroidScoreData d : s)
                Game.record(tag, d.mUserId, d.mName, d.mPicture, d.mScore);
        }
    }

    /**
     * The local user as one recorded row: id, name and picture URL, shared by the score and avatar
     * expectations below.
     */
    static final String ME = "100001 Local Player https://graph.facebook.com/100001/picture";
    AndroidFacebook fb;

    @Before public void setUp() throws Exception
    {
        Game.launch();
        fb = new AndroidFacebook("app1");
    }

    @After public void tearDown()
    {
        Session.setActiveSession(null);
        AndroidFacebook.sInstance = null;
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * publish asks for publish rights as well; the record is cleared after the looper has
     * delivered the login callbacks.
     */
    void signIn(boolean publish)
    {
        fb.authenticate(true, true, publish);
        idle();
        Game.calls.clear();
    }

    @Test public void authenticatesAndRestoresTheSession()
    {
        // With the first flag false there is no session to open, so auth false is reported; the
        // second call opens one and reports auth true.
        fb.authenticate(false, true, false);
        fb.authenticate(true, true, false);
        idle();
        assertEquals(asList("auth false", "auth true"), Game.calls);
        assertEquals("100001", fb.getUserId());
        String token = Session.getActiveSession().getAccessToken();
        fb.authenticate(false, false, false); // the kept token opens without the login UI
        idle();
        assertEquals("auth true", Game.calls.get(2));
        assertEquals(token, Session.getActiveSession().getAccessToken());

        // With no active session, a token saved under fb_access_token is picked up by a new
        // instance, opens the session, and is removed from preferences.
        Session.setActiveSession(null);
        SharedPreferences prefs = ClawActivityCommon.mActivity.getPreferences(Context.MODE_PRIVATE);
        prefs.edit().putString("fb_access_token", "saved").commit();
        new AndroidFacebook("app1");
        idle();
        assertEquals("auth true", Game.calls.get(3));
        assertEquals("saved", Session.getActiveSession().getAccessToken());
        assertNull(prefs.getString("fb_access_token", null));
    }

    @Test public void sendsScoreThenGetsScores()
    {
        fb.authenticate(false, false, false);
        // With no open session the score request records nothing, so only the auth false remains.
        fb.sendScore(7); // no open session: the request fails
        idle();
        assertEquals(asList("auth false"), Game.calls);
        signIn(false);
        fb.sendScore(42);
        fb.getScores(10);
        idle();
        // The score row is the local user's ME fields followed by the score just sent, 42.
        assertEquals(asList("scoreSent", "scores " + ME + " 42"), Game.calls);
    }

    @Test public void sendsGetsAndRemovesRequests()
    {
        signIn(false);
        AndroidRequestData r = new AndroidRequestData();
        r.userId = "100001";
        r.message = "gift";
        AndroidRequestProperty p = new AndroidRequestProperty();
        p.key = "coins";
        p.value = "5";
        r.properties = new AndroidRequestProperty[] { p };
        fb.sendRequest(r);
        r.properties = null;
        AndroidRequestCallback c = new AndroidRequestCallback();
        c.function = 9;
        fb.sendRequest(r, c);
        r.userId = "nobody";
        fb.sendRequest(r);
        // Request ids are read back from the first two records; the third send, to an unknown
        // user, records nothing.
        String a = Game.calls.get(0).split(" ")[1], b = Game.calls.get(1).split(" ")[1];
        assertEquals(asList("sent " + a, "sent " + b + " 9"), Game.calls);
        fb.getRequests();
        idle();
        String from = " 100001 Local Player gift ";
        assertEquals("received " + a + from + "coins=5", Game.calls.get(2));
        // The second request was sent after properties were set to null, so its record ends in
        // "null".
        assertEquals("received " + b + from + "null", Game.calls.get(3));

        Game.calls.clear();
        fb.removeRequest(a);
        // Removing the same id twice records removed once, and the next getRequests returns only
        // request b.
        fb.removeRequest(a); // already removed: fails
        fb.getRequests();
        idle();
        assertEquals(asList("removed", "received " + b + from + "null"), Game.calls);
    }

    @Test public void getsFriendsAvatarsAndEmail()
    {
        signIn(false);
        // Adds a second user for getFriends to return; the friend row ends in score 0.
        Graph.addUser("200002", "Friend", null);
        fb.getFriends(10);
        fb.getAvatar("100001");
        // An unknown user records no avatar, so only the local user's avatar is in the list.
        fb.getAvatar("nobody");
        fb.getEmailAdress("100001");
        fb.getEmailAdress("200002"); // no email: answered empty
        idle();
        String friend = "200002 Friend https://graph.facebook.com/200002/picture";
        assertEquals(asList("friends " + friend + " 0", "avatar " + ME, "email player@example.com", "email "), Game.calls);
    }

    @Test public void publishesImageAndActionsWithPublishActionsOnly()
    {
        signIn(false);
        // Without publish rights the action records nothing, while the image is still published,
        // with an id of the user id, an underscore and digits.
        fb.publishAction("me/og.likes", "object", "http://example.com/o");
        fb.publishImage(new byte[] { 1, 2 }, "look");
        idle();
        assertEquals(1, Game.calls.size());
        assertTrue(Game.calls.get(0).matches("image 100001_\\d+"));
        signIn(true);
        fb.publishAction("me/og.likes", "object", "http://example.com/o");
        // Publishing for an unknown user answers with an empty id, recorded as "action " with a
        // trailing space.
        fb.publishAction("nobody/og.likes", "object", "http://example.com/o");
        idle();
        assertTrue(Game.calls.get(0).matches("action \\d+"));
        assertEquals("action ", Game.calls.get(1));
    }

    @Test public void checksAndRequestsPermissions()
    {
        assertFalse(fb.checkPermission("public_profile")); // no session
        fb.authenticate(true, false, false);
        idle();
        // A login without publish rights grants user_friends but not email.
        assertTrue(fb.checkPermission("user_friends"));
        assertFalse(fb.checkPermission("email"));
        // The request grants email at once, with no looper idle in between.
        fb.reqestPermission("email");
        assertTrue(fb.checkPermission("email"));
    }
}
