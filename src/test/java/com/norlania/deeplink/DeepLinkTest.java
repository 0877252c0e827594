/*
 * Checks deep links end to end. open resolves a browsable VIEW intent to the activity the manifest
 * names and creates it, and the shadow receiver records each nativeOpenLocation. With no game
 * activity the link starts ClawActivity; once the game launches and initializes deep links for the
 * scheme, the held link arrives through a broadcast to DeepLinkReceiver. After release, later
 * links are no longer recorded.
 */
package com.norlania.deeplink;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.Nornetia.Android.ClawActivity;
import com.Nornetia.Android.ClawActivityCommon;
import com.Nornetia.Android.Game;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/** Job 15: a speedx2:// link reaches the engine, queued until the game initializes deep links. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeepLinkTest.Receiver.class)
public class DeepLinkTest
{
    @Implements(DeepLinkReceiver.class)
    public static class Receiver extends ShadowBroadcastReceiver
    {
        @Implementation protected static void nativeOpenLocation(String uri) { Game.record("open", uri); }
    }

    /** Opens a link as a browser does: the activity the manifest picks for it. */
    @SuppressWarnings("unchecked")
    static void open(String link) throws Exception
    {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity picks the class from the manifest's intent filters, so the test reaches
        // whichever activity is declared for the scheme without naming it.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0).activityInfo.name;
        Robolectric.buildActivity((Class<Activity>) Class.forName(name), i).create();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void linksReachTheEngine() throws Exception
    {
        // Clearing the shared activity reference makes the link arrive as if the game were not
        // running.
        ClawActivityCommon.mActivity = null;
        open("speedx2://level/3");
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ClawActivity.class.getName(), start.getComponent().getClassName());
        Game.launch();
        DeepLinkActivity.initialize("speedx2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("open speedx2://level/3"), Game.calls);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent sent = app.getBroadcastIntents().get(0);
        ShadowApplication.Wrapper w = app.getRegisteredReceivers().stream()
            .filter(r -> r.broadcastReceiver instanceof DeepLinkReceiver).findFirst().get();
        // match returns a negative code when the filter rejects the intent, so a non-negative
        // result shows the broadcast sent fits the receiver's registered filter.
        assertTrue(w.getIntentFilter().match(w.context.getContentResolver(), sent, false, "DeepLinkTest") >= 0);
        open("speedx2://level/4");
        DeepLinkActivity.release();
        // level/4, opened while the receiver was registered, is recorded; level/5, opened after
        // release, is not.
        open("speedx2://level/5");
        assertEquals(Arrays.asList("open speedx2://level/3", "open speedx2://level/4"), Game.calls);
    }
}
