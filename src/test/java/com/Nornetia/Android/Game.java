package com.Nornetia.Android;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: plays the engine's part. Starts the game as the launcher does and records
 * what reaches the engine's natives (the tests' shadows call record).
 **/
public class Game
{
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void record(Object... parts)
    {
        StringBuilder s = new StringBuilder();
        for (Object p : parts)
            s.append(s.length() > 0 ? " " : "").append(p);
        calls.add(s.toString());
    }

    /** Resolves the package's launch intent and brings its activity up. */
    @SuppressWarnings("unchecked")
    public static <T extends android.app.Activity> ActivityController<T> launch() throws Exception
    {
        calls.clear();
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup();
    }

    /** Waits until the GL thread has run everything queued on the game's view. */
    public static void glSync() throws InterruptedException
    {
        GLSurfaceView view = (GLSurfaceView) ClawActivityCommon.mLayout.getChildAt(0);
        final CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(new Runnable() { public void run() { done.countDown(); } });
        done.await(10, TimeUnit.SECONDS);
    }

    public static class Exit extends SecurityException
    {
        public final int status;
        Exit(int status) { super("exit " + status); this.status = status; }
    }

    public interface Body { void run() throws Exception; }

    /** Runs body with System.exit refused; answers the status it asked for, or null. */
    public static Integer exitOf(Body body) throws Exception
    {
        SecurityManager noExit = new SecurityManager()
        {
            @Override public void checkPermission(Permission p) { }
            @Override public void checkExit(int status) { throw new Exit(status); }
        };
        noExit.checkPermission(null); // lets Robolectric bind this call before it is installed (else it recurses)
        System.setSecurityManager(noExit);
        try
        {
            body.run();
            return null;
        }
        catch (Throwable t)
        {
            for (Throwable c = t; c != null; c = c.getCause())
                if (c instanceof Exit)
                    return ((Exit) c).status;
            if (t instanceof Exception)
                throw (Exception) t;
            throw (Error) t;
        }
        finally
        {
            System.setSecurityManager(null);
        }
    }
}
