/*
 * Checks AppLauncher's installed-app lookup and launch against a shadow package manager. It also
 * checks AppRater's rate dialog, its buttons and the launch count it stores in the activity's
 * shared preferences. Each test launches the game first, so activities the helpers start are seen
 * on that activity.
 */
package com.norlania;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.Nornetia.Android.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** Jobs 12 and 13: other apps and the store page. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncherTest
{
    @Test public void launchesInstalledApps() throws Exception
    {
        Activity a = Game.launch().get();
        ComponentName main = new ComponentName("com.other.game", "com.other.game.Main");
        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        // Registers a launcher activity for the other package, so both the lookup and the launch
        // can resolve it.
        pm.addActivityIfNotPresent(main);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, f);
        assertTrue(AppLauncher.isAppInstalled("com.other.game"));
        assertFalse(AppLauncher.isAppInstalled("com.missing.game"));
        assertTrue(AppLauncher.launchApp("com.other.game"));
        assertEquals(main, shadowOf(a).getNextStartedActivity().getComponent());
        // A missing package returns false and starts nothing.
        assertFalse(AppLauncher.launchApp("com.missing.game"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Clicks button i (1 rate, 2 later, 3 no thanks) of the showing rate dialog. */
    static void click(int i)
    {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must be showing before the click and dismissed after it.
        assertTrue(d.isShowing());
        ((ViewGroup) shadowOf(d).getView()).getChildAt(i).performClick();
        assertFalse(d.isShowing());
    }

    @Test public void ratesTheApp() throws Exception
    {
        Activity a = Game.launch().get();
        SharedPreferences p = a.getSharedPreferences(a.getPackageName(), 0);
        // With no store URL, rating opens the market details URI for the package.
        AppRater.setStoreUrl(null);
        AppRater.appLaunched(true);
        // "Later" starts nothing, and the next launch shows the dialog again with the count at 2.
        click(2);
        assertNull(shadowOf(a).getNextStartedActivity());
        AppRater.appLaunched(true);
        assertEquals(2, p.getLong("apprater_launch_count", 0));
        click(1);
        assertEquals("market://details?id=com.norlania.speedx2", shadowOf(a).getNextStartedActivity().getDataString());
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // After rating, a further launch shows no new dialog and the count stays at 2.
        AppRater.appLaunched(true);
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, p.getLong("apprater_launch_count", 0));

        // Clearing the preferences starts the count over. After "no thanks", a further launch
        // leaves the count at 1.
        p.edit().clear().commit();
        AppRater.appLaunched(true);
        click(3);
        AppRater.appLaunched(true);
        assertEquals(1, p.getLong("apprater_launch_count", 0));

        // Once a store URL is set, rating opens that URL instead of the market URI.
        AppRater.setStoreUrl("https://store.norlania.com/speedx2");
        AppRater.rateApplication();
        assertEquals("https://store.norlania.com/speedx2", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
