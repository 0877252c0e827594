/*
 * Checks that Chartboost asks the engine through ShouldDisplayCBAd before showing an ad, answering
 * with the static display flag, and records close and failure callbacks.
 */
package com.norlania.chartboost;

import static org.junit.Assert.*;

import com.Nornetia.Android.Game;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChartboostTest.S.class)
public class ChartboostTest
{
    static boolean display;

    @Implements(Chartboost.class)
    public static class S
    {
        @Implementation protected static boolean ShouldDisplayCBAd() { Game.record("should"); return display; }
        @Implementation protected static void FailedCBAd() { Game.record("failed"); }
        @Implementation protected static void ClosedCBAd() { Game.record("closed"); }
    }

    @Test
    public void adShownWhenTheEngineAgreesAndClosedOnBack() throws Exception
    {
        Game.launch();
        Chartboost.initialize("app", "signature");
        // Refused, the ad never shows, so back closes nothing. Accepted, the first back records
        // closed and the second nothing. After onPause, requestAd records failed without asking.
        display = false;
        Chartboost.requestAd();
        Chartboost.onBackPressed();
        display = true;
        Chartboost.requestAd();
        Chartboost.onBackPressed();
        Chartboost.onBackPressed();
        Chartboost.onPause();
        Chartboost.requestAd();
        assertEquals(Arrays.asList("should", "should", "closed", "failed"), Game.calls);
    }
}
