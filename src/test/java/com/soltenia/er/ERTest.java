/*
 * Tests the ER crash reporter against a local CrashLogServer whose URL is set as er.service_url
 * before any test. In the shadow, getMinidump blocks on the dumps queue, so ER's waiting thread
 * gets a path only when a test puts one, and processed opens once ER reports the dump handled.
 * upload runs Uploader on an intent and returns the server's latest report. Crash tests check what
 * ER starts next: ReportRequest when the user is asked, Uploader otherwise.
 */
package com.soltenia.er;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.Nornetia.Android.Game;
import com.norlania.speedx2.R;
import com.soltenia.crashlog.CrashLogServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ERTest.ShadowER.class)
public class ERTest
{
    static CrashLogServer server;

    /** The engine: hands a minidump to ER's waiting thread. */
    @Implements(ER.class)
    public static class ShadowER
    {
        static final LinkedBlockingQueue<String> dumps = new LinkedBlockingQueue<String>();
        /**
         * Counts down once, so only the first processed dump releases a waiting test.
         */
        static final CountDownLatch processed = new CountDownLatch(1);
        @Implementation protected static void setup(String cacheDir) { Game.record("setup"); }
        @Implementation protected static String getMinidump() throws InterruptedException { return dumps.take(); }
        @Implementation protected static void notifyMinidumpProcessed(String p) { processed.countDown(); }
    }

    @BeforeClass
    public static void serve() throws Exception
    {
        server = new CrashLogServer();
        // Set once for the whole class, before the uploader reads the service URL.
        System.setProperty("er.service_url", server.url());
    }

    static Map<String, String> upload(Intent i) throws Exception
    {
        // onHandleIntent is called directly on the created service, so the upload is done before
        // the server's report list is read.
        Robolectric.buildService(Uploader.class, i).create().get().onHandleIntent(i);
        return server.reports.get(server.reports.size() - 1);
    }

    static File dump(File dir, String name) throws Exception
    {
        // Writes the four bytes of the text MDMP; the uploader test expects that text back in the
        // minidump field.
        return Files.write(new File(dir, name).toPath(), "MDMP".getBytes()).toFile();
    }

    @Test
    public void javaCrashAsksUserWhoSendsIt() throws Exception
    {
        Activity a = Game.launch().get();
        // The exception is thrown on a fresh thread that is joined, so the uncaught handler runs
        // inside exitOf.
        Game.exitOf(() -> {
            Thread t = new Thread(() -> { throw new IllegalStateException("boom"); });
            t.start();
            t.join();
        });
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ReportRequest.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getStringExtra(Uploader.EXTRA_STACK_TRACE).contains("boom"));

        ReportRequest r = Robolectric.buildActivity(ReportRequest.class, i).setup().get();
        ((EditText) r.findViewById(R.id.feedback)).setText("it froze");
        r.findViewById(R.id.send).performClick();
        Map<String, String> p = upload(shadowOf(r).getNextStartedService());
        // crash_type 1 for this Java crash, the app package as project, the typed feedback as
        // desc, SDK 35 and app version 1.0.
        assertEquals("1 com.norlania.speedx2 it froze 35 1.0",
                String.join(" ", p.get("crash_type"), p.get("project"), p.get("desc"), p.get("sdk_version"), p.get("app_version")));
        assertTrue(p.get("stacktrace").contains("boom"));
    }

    @Test
    public void doNotAskUserUploadsAtOnce() throws Exception
    {
        Activity a = Game.launch().get();
        // FLAG_DO_NOT_ASK_USER skips ReportRequest, so the next started component is Uploader
        // itself.
        ER.init(a, ER.FLAG_DO_NOT_ASK_USER | ER.FLAG_TERMINATE_ON_EXCEPTION);
        assertEquals((Integer) 0, Game.exitOf(() -> Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new Error("oops"))));
        Intent u = shadowOf(a).getNextStartedService();
        assertEquals(Uploader.class.getName(), u.getComponent().getClassName());
        assertTrue(u.getStringExtra(Uploader.EXTRA_STACK_TRACE).contains("oops"));
    }

    @Test
    public void initAfterDisposeSetsUpAgain() throws Exception
    {
        // A launch after the first activity is destroyed must run engine setup again, seen as
        // "setup" in the record.
        Game.launch().pause().stop().destroy();
        Game.launch();
        assertTrue(Game.calls.contains("setup"));
    }

    @Test
    public void sendReportUploadsReport() throws Exception
    {
        Activity a = Game.launch().get();
        ER.sendReport(a);
        Map<String, String> p = upload(shadowOf(a).getNextStartedService());
        // sendReport produces crash_type 2, against 1 for the Java crash above.
        assertEquals("2 com.norlania.speedx2", p.get("crash_type") + " " + p.get("project"));
    }

    @Test
    public void minidumpAsksUserWhoCancels() throws Exception
    {
        Activity a = Game.launch().get();
        // Only new.dmp goes on the queue; ER deletes old.dmp while handling it and asks the user
        // about new.dmp.
        File old = dump(a.getExternalFilesDir(null), "old.dmp"), d = dump(a.getExternalFilesDir(null), "new.dmp");
        Game.exitOf(() -> {
            ShadowER.dumps.put(d.getPath());
            assertTrue(ShadowER.processed.await(10, TimeUnit.SECONDS));
        });
        assertFalse(old.exists());
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(d.getPath(), i.getStringExtra(Uploader.EXTRA_MINIDUMP_PATH));

        // Cancel deletes the dump instead of uploading it.
        Robolectric.buildActivity(ReportRequest.class, i).setup().get().findViewById(R.id.cancel).performClick();
        assertFalse(d.exists());
    }

    @Test
    public void uploaderDeletesSentMinidumpKeepsItOnServerError() throws Exception
    {
        Activity a = Game.launch().get();
        File d = dump(a.getCacheDir(), "c.dmp");
        // CRASH_NATIVE gives crash_type 0, and the dump's bytes and the log bytes come back as
        // text fields in the report.
        Intent i = new Intent().putExtra(Uploader.EXTRA_CRASH_TYPE, ER.CRASH_NATIVE).putExtra(Uploader.EXTRA_PROJECT_NAME, "p")
                .putExtra(Uploader.EXTRA_MINIDUMP_PATH, d.getPath()).putExtra(Uploader.EXTRA_LOG, "log1".getBytes());
        Map<String, String> p = upload(i);
        assertEquals("0 MDMP log1", p.get("crash_type") + " " + p.get("minidump") + " " + p.get("log"));
        assertFalse(d.exists());

        dump(a.getCacheDir(), "c.dmp");
        // With a 500 answer the upload fails and the recreated dump is kept; status goes back to
        // 200 for the tests after.
        server.status = 500;
        upload(i);
        server.status = 200;
        assertTrue(d.exists());
    }
}
