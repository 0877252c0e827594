/*
 * Checks the AdColony bridge. Shadow S turns each native callback into a Game.record entry, so
 * callback order is compared as strings in Game.calls. The test sets up two zones, plays z1 until
 * its reward, and checks that a zone never passed to initialize does nothing.
 */
package com.norlania.adcolony;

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
@Config(shadows = AdColonyTest.S.class)
public class AdColonyTest
{
    @Implements(AdColony.class)
    public static class S
    {
        @Implementation protected static void nativeOnAdColonyV4VCReward(boolean success, String name, int amount) { Game.record("reward", success, name, amount); }
        @Implementation protected static void nativeOnAdColonyAdAvailabilityChange(boolean available, String zone) { Game.record("available", available, zone); }
        @Implementation protected static void nativeOnAdColonyAdStarted() { Game.record("started"); }
        @Implementation protected static void nativeOnAdColonyAdAttemptFinished(boolean shown) { Game.record("finished", shown); }
    }

    @Test
    public void configuredZonesPlayAndRewardEveryTwoViews() throws Exception
    {
        Game.launch();
        AdColony.initialize("app", "version:1.0,store:google", "z1", "z2");
        // The zones become available only once the looper runs, so this first play is refused and
        // records nothing.
        assertFalse(AdColony.playVideo("z1", false, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdColony.isRewardAvailable("z1"));
        assertTrue(AdColony.playVideo("z1", false, false));
        // The balance counts the views left before the reward: 1 after the first play, 0 after the
        // second, which is when "reward true credits 5" is recorded.
        assertEquals(1, AdColony.getVideosCreditBalance("z1"));
        assertTrue(AdColony.playVideo("z1", false, false));
        assertEquals(0, AdColony.getVideosCreditBalance("z1"));
        assertEquals(Arrays.asList("available true z1", "available true z2", "started", "finished true",
                "started", "finished true", "reward true credits 5"), Game.calls);

        Game.calls.clear();
        // z3 was not given to initialize, so play and availability are both false and no callback
        // at all is recorded.
        assertFalse(AdColony.playVideo("z3", false, false));
        assertFalse(AdColony.isRewardAvailable("z3"));
        assertTrue(Game.calls.isEmpty());
    }
}
