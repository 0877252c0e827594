/*
 * Checks the device services the engine uses once the game runs: soft keyboard, clipboard,
 * vibration, wake lock, status bar, orientation, browser, account and locale facts, hardware key,
 * asset descriptors, movies, text rendering and activity results. The three shadows swap the
 * ClawActivityCommon, TextUtils and GpgsActivity natives for recorders into Game.calls. Each test
 * calls Game.launch, which clears that list and sets up the launcher activity, and that setup
 * fills the ClawActivityCommon statics the helpers use.
 */
package com.Nornetia.Android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norlania.gpgs.GpgsActivity;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowVibrator;

/** Jobs 5-11: what the engine asks of the device once the game runs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceTest.Common.class, DeviceTest.Text.class, DeviceTest.Gpgs.class})
public class DeviceTest
{
    @Implements(ClawActivityCommon.class)
    public static class Common
    {
        @Implementation protected static void nativeOnText(String t) { Game.record("text", t); }
        @Implementation protected static void nativeOnTextNewLine() { Game.record("newline"); }
        @Implementation protected static void nativeSetVkbRect(int x, int y, int w, int h) { Game.record("vkb", x, y, w, h); }
        /**
         * Reads length bytes at offset from the descriptor and records them as text, so a test can
         * compare the record with the asset file's contents.
         */
        @Implementation protected static void nativeFillAndroidFD(FileDescriptor fd, int offset, int length) throws Exception
        {
            ByteBuffer b = ByteBuffer.allocate(length);
            new FileInputStream(fd).getChannel().read(b, offset);
            Game.record("fd", new String(b.array()));
        }
    }

    @Implements(TextUtils.class)
    public static class Text
    {
        /**
         * Records the bitmap's own size next to the size that was reported, each as WxH, so a test
         * can check that the two agree.
         */
        @Implementation protected static void OnRederFinished(Bitmap b, int w, int h)
        {
            Game.record(b.getWidth() + "x" + b.getHeight(), w + "x" + h);
        }
    }

    @Implements(GpgsActivity.class)
    public static class Gpgs
    {
        /**
         * Records the request code, the result code and the action of the returned intent.
         */
        @Implementation protected static void nativeOnActivityResult(Activity a, int req, int res, Intent data)
        {
            Game.record("gpgs", req, res, data.getAction());
        }
    }

    @Test public void keyboard() throws Exception
    {
        Game.launch();
        // With these arguments the editor's input type is the phone class, and the first recorded
        // text is "hello", the first five characters.
        ClawActivityCommon.OpenKb("hello world", 5, 2);
        // The editor is added as the layout's second child, after the GL view. CloseKb removes it
        // again, leaving one child.
        EditText e = (EditText) ClawActivityCommon.mLayout.getChildAt(1);
        assertEquals(InputType.TYPE_CLASS_PHONE, e.getInputType());
        // SetKbText reports "text 12", typing 3 reports the whole text "text 123", Enter reports
        // "newline", and closing reports an all-zero keyboard rect.
        ClawActivityCommon.SetKbText("12");
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3));
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ClawActivityCommon.CloseKb();
        assertEquals(1, ClawActivityCommon.mLayout.getChildCount());
        // Only the last five entries are compared, so any earlier entries in the list do not
        // matter.
        assertEquals(Arrays.asList("text hello", "text 12", "text 123", "newline", "vkb 0 0 0 0"),
            Game.calls.subList(Game.calls.size() - 5, Game.calls.size()));

        // the engine closes the keyboard just as the Back key does
        ClawActivityCommon.OpenKb("", 0, 0);
        EditText b = (EditText) ClawActivityCommon.mLayout.getChildAt(1);
        // CloseKb is called from a thread other than the main one, as the engine would call it.
        Thread engine = new Thread(ClawActivityCommon::CloseKb);
        engine.start();
        // The loop waits until the main looper has pending work, which shows that CloseKb has
        // posted its close before Back is pressed.
        while (shadowOf(Looper.getMainLooper()).isIdle())
            Thread.sleep(1);
        // Back closes the editor first. The idle call then runs the posted close, which must
        // finish the engine thread without removing anything twice.
        b.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        engine.join(10000);
        assertFalse(engine.isAlive());
        assertEquals(1, ClawActivityCommon.mLayout.getChildCount());
    }

    @Test public void services() throws Exception
    {
        Activity a = Game.launch().get();
        ClawActivityCommon.SetClipboard("code 42");
        assertEquals("code 42", ClawActivityCommon.GetClipboard());
        ShadowVibrator v = shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE));
        // StartVibra(300) makes the vibrator run for 300 ms, and StopVibra stops it.
        ClawActivityCommon.StartVibra(300);
        assertEquals(300, v.getMilliseconds());
        assertTrue(v.isVibrating());
        ClawActivityCommon.StopVibra();
        assertFalse(v.isVibrating());
        // PreventDimming(false) releases the wake lock and PreventDimming(true) takes it again.
        ClawActivityCommon.PreventDimming(false);
        assertFalse(ClawActivityCommon.mWakeLock.isHeld());
        ClawActivityCommon.PreventDimming(true);
        assertTrue(ClawActivityCommon.mWakeLock.isHeld());
        View decor = a.getWindow().getDecorView();
        // Hiding the status bar sets SYSTEM_UI_FLAG_FULLSCREEN on the decor view, and showing it
        // clears that flag.
        ClawActivityCommon.SetStatusBarVisible(false);
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        ClawActivityCommon.SetStatusBarVisible(true);
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Orientation 1 maps to portrait and 2 maps to landscape.
        ClawActivityCommon.SetOrientation(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        ClawActivityCommon.SetOrientation(2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertTrue(ClawActivityCommon.OpenWebBrowser("https://norlania.com/news"));
        assertEquals("https://norlania.com/news", shadowOf(a).getNextStartedActivity().getDataString());
        // Robolectric now refuses to start intents that no activity resolves, so OpenWebBrowser
        // must catch that failure and return false.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(ClawActivityCommon.OpenWebBrowser("https://norlania.com/news"));
    }

    // Builds the name-based UUID of the id's bytes in the default charset, which is the form
    // HardwareKey is expected to return.
    static String uuid(String id)
    {
        return UUID.nameUUIDFromBytes(id.getBytes()).toString();
    }

    // The fr-rCA qualifier gives the language code "fr" and the country code "CA".
    @Config(qualifiers = "fr-rCA")
    @Test public void facts() throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        // Only the account of the Google type is counted, and an index past the count returns
        // null.
        shadowOf(AccountManager.get(app)).addAccount(new Account("ann@gmail.com", "com.google"));
        shadowOf(AccountManager.get(app)).addAccount(new Account("ann", "com.other"));
        Game.launch();
        assertEquals(1, ClawActivityCommon.GetUserAccountsCount());
        assertEquals("ann@gmail.com", ClawActivityCommon.GetUserAccount(0));
        assertNull(ClawActivityCommon.GetUserAccount(1));
        assertEquals("fr", ClawActivityCommon.GetLanguageCode());
        assertEquals("CA", ClawActivityCommon.GetCountryCode());
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        tm.setNetworkCountryIso("ca");
        assertEquals("ca", ClawActivityCommon.GetNetworkCountryCode());
        assertEquals("com.norlania.speedx2", ClawActivityCommon.GetPackageName());
        assertTrue(ClawActivityCommon.GetTotalMemory() > 1 << 20);
        assertFalse(ClawActivityCommon.IsOXKeysSwapped());
        // Before any device id or ANDROID_ID is set, the key starts with the fixed prefix this
        // test expects.
        assertTrue(HardwareKey.Get().startsWith("cra5uma"));
        tm.setDeviceId("356938035643809");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // With this ANDROID_ID value the key comes from the device id. With the other value set
        // below, it comes from the ANDROID_ID.
        assertEquals(uuid("356938035643809"), HardwareKey.Get());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals(uuid("a1b2c3"), HardwareKey.Get());
    }

    @Test public void assetDescriptor() throws Exception
    {
        Game.launch();
        // An existing asset returns true and hands its bytes to the native. A missing one returns
        // false and records nothing, so the list holds one entry.
        assertTrue(ClawActivityCommon.FillAndroidFD("data/sound/clip.ogg"));
        assertFalse(ClawActivityCommon.FillAndroidFD("data/sound/missing.ogg"));
        String clip = new String(Files.readAllBytes(Paths.get("src/test/assets/clip.ogg")));
        assertEquals(Arrays.asList("fd " + clip), Game.calls);
    }

    @Test public void movie() throws Exception
    {
        // Mounted external storage lets location 2, the external directory, resolve.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity a = Game.launch().get();
        // Locations 0, 1 and 2 map to a resource URI, the files directory and the external
        // directory.
        String[] uris = {"android.resource://com.norlania.speedx2/0",
            "file:///" + ClawActivityCommon.mFilesDir + "/intro.mp4", "file:///" + ClawActivityCommon.mExternalDir + "/intro.mp4"};
        for (int loc = 0; loc < 3; loc++)
        {
            assertTrue(ClawActivityCommon.PlayMovie("intro.mp4", loc));
            // A second request while a movie is playing is refused.
            assertFalse(ClawActivityCommon.PlayMovie("intro.mp4", loc));
            ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(uris[loc], r.intent.getDataString());
            // Location 0 ends through completion and the others end through a touch on the video's
            // view. Each way finishes the video activity.
            ClawVideoView v = Robolectric.buildActivity(ClawVideoView.class, r.intent).setup().get();
            if (loc == 0)
                v.onCompletion(null);
            else
                ((ViewGroup) ((ViewGroup) v.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)
                    .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            assertTrue(v.isFinishing());
            // The movie still counts as playing until its result reaches the game activity, and
            // only that result lets the next iteration's PlayMovie succeed.
            assertTrue(ClawActivityCommon.IsMoviePlaying());
            shadowOf(a).receiveResult(r.intent, shadowOf(v).getResultCode(), null);
            assertFalse(ClawActivityCommon.IsMoviePlaying());
        }
    }

    // Native graphics mode gives real text measurement and bitmap sizes.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test public void renderText() throws Exception
    {
        Game.launch();
        TextUtils.RenderText("Go", "sans-serif", 32);
        TextUtils.RenderText("Speed x2", "sans-serif", 32);
        // Each call is recorded as "WxH wxh". The bitmap must match the reported size, the longer
        // text must be wider, and the height must not be zero.
        String[] go = Game.calls.get(0).split(" "), speed = Game.calls.get(1).split(" ");
        assertEquals(go[0], go[1]);
        assertEquals(speed[0], speed[1]);
        assertTrue(Integer.parseInt(speed[0].split("x")[0]) > Integer.parseInt(go[0].split("x")[0]));
        assertNotEquals("0", speed[0].split("x")[1]);
    }

    @Test public void activityResults() throws Exception
    {
        Activity a = Game.launch().get();
        ClawActivityListener kept = (req, res, data) -> Game.record("kept", req, res);
        ClawActivityListener gone = (req, res, data) -> Game.record("gone", req, res);
        ClawActivityCommon.AddListener(kept);
        ClawActivityCommon.AddListener(gone);
        // The removed listener gets nothing. The kept one gets the result before the Gpgs native,
        // and -1 is RESULT_OK.
        ClawActivityCommon.RemoveListener(gone);
        GpgsActivity.initialize();
        shadowOf(a).callOnActivityResult(9001, Activity.RESULT_OK, new Intent("signin"));
        assertEquals(Arrays.asList("kept 9001 -1", "gpgs 9001 -1 signin"), Game.calls);
    }
}
