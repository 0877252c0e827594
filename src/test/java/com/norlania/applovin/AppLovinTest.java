/*
 * Checks the AppLovin bridge through shadow S, which records each notify callback in Game.calls.
 * adScreen builds the interstitial activity that the bridge last started, so a test can close it
 * or press back on it. In both tests a new receive is recorded after the hide, ready for the next
 * show.
 */
package com.norlania.applovin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.Nornetia.Android.Game;
import com.applovin.adview.AppLovinInterstitialActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppLovinTest.S.class)
public class AppLovinTest
{
    @Implements(AppLovin.class)
    public static class S
    {
        @Implementation protected static void notifyAdReceived() { Game.record("adReceived"); }
        @Implementation protected static void notifyAdDisplayed() { Game.record("adDisplayed"); }
        @Implementation protected static void notifyAdHidden() { Game.record("adHidden"); }
        @Implementation protected static void notifyVideoReceived() { Game.record("videoReceived"); }
        @Implementation protected static void notifyVideoDisplayed() { Game.record("videoDisplayed"); }
        @Implementation protected static void notifyVideoHidden() { Game.record("videoHidden"); }
        @Implementation protected static void notifyVideoReward(String amount, String currency) { Game.record("reward", amount, currency); }
    }

    /**
     * Takes the next started activity intent from the application shadow, then builds and sets up
     * that activity. Call it only after showAd or showVideo has started the screen.
     */
    static AppLovinInterstitialActivity adScreen()
    {
        return Robolectric.buildActivity(AppLovinInterstitialActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    @Test
    public void adShownBeforeALoadIsLoadedShownAndClosed() throws Exception
    {
        Game.launch();
        // Nothing is loaded when showAd is called, yet the ad still gets received, displayed and
        // hidden; closeAd finishes the screen.
        AppLovin.initialize(false, false);
        AppLovin.showAd();
        AppLovinInterstitialActivity a = adScreen();
        AppLovin.closeAd();
        assertTrue(a.isFinishing());
        assertEquals(Arrays.asList("adReceived", "adDisplayed", "adHidden", "adReceived"), Game.calls);
    }

    @Test
    public void videoGivesTheRewardAndHidesOnBack() throws Exception
    {
        Game.launch();
        AppLovin.initialize(false, true);
        AppLovin.showVideo();
        // Pressing back ends the video: the reward of 10 coins is recorded before videoHidden, and
        // then the next video is received.
        adScreen().onBackPressed();
        assertEquals(Arrays.asList("videoReceived", "videoDisplayed", "reward 10 coins", "videoHidden", "videoReceived"), Game.calls);
    }
}
