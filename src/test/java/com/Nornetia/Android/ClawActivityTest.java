/*
 * Checks what ClawActivity and its GL view pass to the engine. Shadows replace each native with a
 * recorder that adds a line to Game.calls, so every test compares the exact ordered list of engine
 * calls. The tests cover the lifecycle and finish, key input gated by ClawActivity.mInitialized
 * and the O/X swap, multi-touch pointer ids, and accelerometer registration as it follows enable,
 * disable, pause and resume. Input handed to the GL view is recorded from the GL thread, so tests
 * call Game.glSync before they compare.
 */
package com.Nornetia.Android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ClawActivityTest.ShadowClawActivity.class, ClawActivityTest.ShadowClawGLSurfaceView.class})
public class ClawActivityTest
{
    @Implements(ClawActivity.class)
    public static class ShadowClawActivity extends ShadowActivity
    {
        /**
         * Finishing the activity records "nativeFinish" in place of calling into the native
         * library.
         */
        @Implementation protected static void nativeFinish() { Game.record("nativeFinish"); }
    }

    @Implements(ClawGLSurfaceView.class)
    public static class ShadowClawGLSurfaceView extends ShadowGLSurfaceView
    {
        @Implementation protected static void nativePause() { Game.record("nativePause"); }
        @Implementation protected static void nativeResume() { Game.record("nativeResume"); }
        @Implementation protected static void nativeKeyEvent(int down, int keyCode) { Game.record("key", down, keyCode); }
        @Implementation protected static void nativeAccelerometer(float x, float y, float z) { Game.record("accel", x, y, z); }
        @Implementation protected static void nativeTouch(int action, int id, float x, float y) { Game.record("touch", action, id, x, y); }
    }

    // Tests set these static flags, and clearing them stops one test's setting from carrying into
    // the next.
    @After
    public void reset()
    {
        ClawActivity.mInitialized = false;
        ClawActivityCommon.mIsOXKeysSwapped = false;
    }

    @Test
    public void launchRunsTheLifecycleAndFinishReachesTheEngine() throws Exception
    {
        // The lifecycle callbacks are recorded into the same list as the natives, so their order
        // relative to nativeFinish can be asserted.
        ClawActivityCycleListener l = new ClawActivityCycleListener()
        {
            public void onActivityCreate() { Game.record("create"); }
            public void onActivityStart() { Game.record("start"); }
            public void onActivityResume() { Game.record("resume"); }
            public void onActivityPause() { Game.record("pause"); }
            public void onActivityStop() { Game.record("stop"); }
            public void onActivityRestart() { Game.record("restart"); }
            public void onActivityDestroy() { Game.record("destroy"); }
        };
        // The listener is added before launch, and Game.launch clears the list before it builds
        // the activity, so create, start and resume stay in the list.
        ClawActivityCommon.AddCycleListener(l);
        ActivityController<ClawActivity> c = Game.launch();
        ClawActivity a = c.get();

        // Launch publishes the activity, a layout whose first child is the GL view and which is
        // itself the content root, the files directory, and a wake lock that is held.
        assertSame(a, ClawActivityCommon.mActivity);
        assertTrue(ClawActivityCommon.mLayout.getChildAt(0) instanceof ClawGLSurfaceView);
        assertSame(ClawActivityCommon.mLayout, ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
        assertNotNull(ClawActivityCommon.mFilesDir);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // After restart, Android calls start and resume again, which is why the expected list
        // holds "restart", "start", "resume".
        c.pause().stop().restart().resume();
        // finish is called while the activity is resumed, and nativeFinish appears before pause,
        // so the engine hears of the finish at once and not on destroy.
        a.finish();
        c.pause().stop().destroy();
        assertEquals(Arrays.asList("create", "start", "resume", "pause", "stop", "restart", "start", "resume",
                "nativeFinish", "pause", "stop", "destroy"), Game.calls);
        // The listener list lives in static state, so the listener is removed to stop it recording
        // in later tests.
        ClawActivityCommon.RemoveCycleListener(l);
    }

    @Test
    public void keysReachTheEngineOnceItIsReady() throws Exception
    {
        ClawActivity a = Game.<ClawActivity>launch().get();
        // mInitialized is still false, and the expected list has no entry for this press, so keys
        // are dropped until the engine is ready.
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        ClawActivity.mInitialized = true;
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
        // A KEYCODE_A press with repeat count 1 is reported as handled, yet the expected list has
        // no entry for it.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 1)));
        assertTrue(a.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)));
        // Volume keys return false so the system still handles them, and they reach the engine as
        // nothing.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(a.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));

        // With the swap on, DPAD_CENTER down reaches the engine as 4, Back up with ALT held
        // reaches it as 23, and a plain Back up reaches it as 4.
        ClawActivityCommon.mIsOXKeysSwapped = true;
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, KeyEvent.META_ALT_ON));
        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Game.glSync();
        assertEquals(Arrays.asList("key 1 23", "key 0 23", "key 1 4", "key 0 23", "key 0 4"), Game.calls);
    }

    // Pointer ids start at 3 (id = index + 3), so the recorded ids show whether the engine gets
    // ids or indices. The varargs hold x,y pairs, one pair per pointer.
    static MotionEvent touch(int action, float... xy)
    {
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[p.length];
        for (int i = 0; i < p.length; i++)
        {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i + 3;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, p.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesReachTheEngineWithTheirPointerIds() throws Exception
    {
        Game.launch();
        ClawGLSurfaceView view = (ClawGLSurfaceView) ClawActivityCommon.mLayout.getChildAt(0);
        // ACTION_POINTER_DOWN (5) for pointer index 1 sends only that pointer, which is id 4 at
        // (30, 40). The masked action 5 is what gets recorded.
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40));
        // ACTION_MOVE (2) sends every pointer with its own id: id 3 at (11, 21) and id 4 at (31,
        // 41).
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
        Game.glSync();
        assertEquals(Arrays.asList("touch 5 4 30.0 40.0", "touch 2 3 11.0 21.0", "touch 2 4 31.0 41.0"), Game.calls);
    }

    @Test
    public void accelerometerFollowsEnableAndTheLifecycle() throws Exception
    {
        ActivityController<ClawActivity> c = Game.launch();
        SensorManager sm = ClawActivityCommon.mSensorManager;
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The shadow sensor manager has no accelerometer until one is added here, and the view's
        // registration for it is then checked.
        shadowOf(sm).addSensor(sensor);
        ClawGLSurfaceView view = (ClawGLSurfaceView) ClawActivityCommon.mLayout.getChildAt(0);
        ClawActivity.mInitialized = true;

        // EnableAccelerometer registers the GL view as the listener for this sensor, and the
        // values 1, 2, 3 then reach the engine as "accel 1.0 2.0 3.0".
        ClawActivity.EnableAccelerometer();
        assertTrue(shadowOf(sm).hasListener(view, sensor));
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {1, 2, 3}).build());
        // Pausing unregisters the listener and records nativePause. Resuming registers it again,
        // because the accelerometer is still enabled.
        c.pause();
        assertFalse(shadowOf(sm).hasListener(view));
        c.resume();
        assertTrue(shadowOf(sm).hasListener(view, sensor));
        // Disabling unregisters the view and records nothing, as the expected list shows.
        ClawActivity.DisableAccelerometer();
        assertFalse(shadowOf(sm).hasListener(view));
        Game.glSync();
        assertEquals(Arrays.asList("accel 1.0 2.0 3.0", "nativePause", "nativeResume"), Game.calls);
    }
}
