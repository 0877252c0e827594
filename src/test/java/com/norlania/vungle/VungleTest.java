/*
 * Checks that Vungle plays an ad only once one is fetched. The shadow records the instance
 * callbacks OnShowAd and OnCloseAd, and idling the main looper completes the fetch.
 */
package com.norlania.vungle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.Nornetia.Android.Game;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VungleTest.S.class)
public class VungleTest
{
    @Implements(Vungle.class)
    public static class S
    {
        @Implementation protected void OnShowAd() { Game.record("show"); }
        @Implementation protected void OnCloseAd(boolean rewarded) { Game.record("close", rewarded); }
    }

    @Test
    public void adPlaysOnceFetchedAndNotBefore() throws Exception
    {
        Game.launch();
        Vungle v = new Vungle();
        v.initialize("app");
        assertFalse(v.isVideoAvailable());
        v.showAd();
        // showAd before the fetch records nothing straight away.
        assertTrue(Game.calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(v.isVideoAvailable());
        v.showAd();
        // One show is followed by two closes, the first rewarded and the second not.
        assertEquals(Arrays.asList("show", "close true", "close false"), Game.calls);
    }
}
