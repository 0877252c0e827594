/*
 * Covers the expansion-file download screen that ClawActivity shows when nativeDownloader answers
 * true, and the launch where the expansion file already exists. The first test takes the
 * downloader service intent that the activity starts, builds a real ClawDownloaderService from it
 * and binds it through the shadow application. It then drives the screen with downloader client
 * callbacks and button clicks, and idles the main looper so the service's posted replies arrive.
 */
package com.Nornetia.Android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.norlania.speedx2.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Job 2: the engine asks for the expansion file download. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadTest.ShadowClaw.class)
public class DownloadTest
{
    @Implements(ClawActivity.class)
    public static class ShadowClaw extends ShadowActivity
    {
        /**
         * Always answering true makes the activity go down the download path.
         */
        @Implementation protected static boolean nativeDownloader(String path, String name) { return true; }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs pending main-looper tasks, such as the service's replies.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private static String text(ClawActivity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    @Test public void downloadScreen() throws Exception
    {
        // Clears the static GL view, so the screen starts without one left from an earlier test
        // and is destroyed without one at the end.
        ReflectionHelpers.setStaticField(ClawActivity.class, "mGLView", null);
        // A connected mobile network makes the service wait for approval before it downloads over
        // cellular.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Only create runs here, so the started service can be captured and bound before start and
        // resume connect to it.
        ActivityController<ClawActivity> c = Robolectric.buildActivity(ClawActivity.class, launch).create();
        final ClawActivity a = c.get();
        Intent si = shadowOf(app).getNextStartedService();
        assertEquals(ClawDownloaderService.class.getName(), si.getComponent().getClassName());
        ClawDownloaderService svc = Robolectric.buildService(ClawDownloaderService.class, si).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(si.getComponent(), svc.onBind(si));
        c.start().resume();
        idle();

        // on a mobile network the service waits for permission
        View cell = a.findViewById(R.id.approveCellular);
        assertEquals(View.VISIBLE, cell.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.downloaderDashboard).getVisibility());
        assertEquals("Resume", text(a, R.id.pauseButton));

        // the downloader connects: pause flips the label at once, the service answers PAUSED_BY_REQUEST
        a.onDownloadStateChanged(IDownloaderClient.STATE_CONNECTING);
        assertEquals(View.GONE, cell.getVisibility());
        assertEquals("Pause", text(a, R.id.pauseButton));
        ProgressBar pb = a.findViewById(R.id.progressBar);
        assertTrue(pb.isIndeterminate());
        // The click flips the label at once, and the service's reply, delivered by idle, makes the
        // bar determinate.
        a.findViewById(R.id.pauseButton).performClick();
        assertEquals("Resume", text(a, R.id.pauseButton));
        idle();
        assertFalse(pb.isIndeterminate());

        // progress as a downloading service reports it
        a.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
        // A total of 4 MiB and 1 MiB done, scaled down by 256, give a max of 16384 and a progress
        // of 4096, which is 25%. A speed of 2048 shows as 2.00 KB/s, and 65000 ms remaining shows
        // as 1:05.
        a.onDownloadProgress(new DownloadProgressInfo(4 << 20, 1 << 20, 65000, 2048));
        assertEquals(1 << 14, pb.getMax());
        assertEquals(1 << 12, pb.getProgress());
        assertEquals("25%", text(a, R.id.progressAsPercentage));
        assertEquals("1.00MB / 4.00MB", text(a, R.id.progressAsFraction));
        assertEquals("2.00 KB/s", text(a, R.id.progressAverageSpeed));
        assertEquals("Time remaining: 1:05", text(a, R.id.progressTimeRemaining));

        a.findViewById(R.id.wifiSettingsButton).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // resume over cellular: the licence server refuses and the game exits
        assertEquals(Integer.valueOf(0), Game.exitOf(() -> {
            a.findViewById(R.id.resumeOverCellular).performClick();
            idle();
        }));

        // the download screen goes away (rotation, exit) without a GL view
        c.pause().stop().destroy();
    }

    @Test public void expansionFileInPlace() throws Exception
    {
        // The external directory gives the OBB directory a place to live, and the file named
        // main.1.<package>.obb is created there before launch.
        ShadowEnvironment.addExternalDir("sd");
        File obb = new File(app.getObbDir(), "main.1." + app.getPackageName() + ".obb");
        obb.getParentFile().mkdirs();
        assertTrue(obb.createNewFile());
        ClawActivity a = Game.<ClawActivity>launch().get();
        // The file only has to exist during launch. Afterwards no service has started, no progress
        // bar exists, and the game layout is the content.
        obb.delete();
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(a.findViewById(R.id.progressBar));
        assertSame(ClawActivityCommon.mLayout, ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
    }
}
