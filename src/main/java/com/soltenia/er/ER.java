/*
 * Catches Java crashes through a process-wide uncaught-exception handler and native crashes
 * through a background thread that waits in native code for a minidump. It turns each crash, or an
 * explicit report, into an Intent that goes either to the Uploader service or to the ReportRequest
 * activity. A single static ERImpl is created when the class loads. It registers itself as the
 * default handler and keeps the handler it replaced. Both crash paths read the weakly held
 * activity and the flags that init stores.
 */
package com.soltenia.er;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.io.FileFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;

public class ER {
    
    /**
     * Crash kinds sent in EXTRA_CRASH_TYPE; Uploader switches on these three values and throws on
     * any other.
     */
    public static final int CRASH_NATIVE = 0;
    public static final int CRASH_JAVA = 1;
    public static final int CRASH_REPORT = 2;
    
    /**
     * Built when ER is first used, and its constructor installs it as the default
     * uncaught-exception handler, so the handler is in place even before init is called.
     */
    private static ERImpl er = new ERImpl();
    
    private static final String TAG = "ER";
    
    /**
     * Bit flags ORed together into init's flags argument and tested with mask comparisons, so 0x03
     * sets both.
     */
    public static final int FLAG_TERMINATE_ON_EXCEPTION = 0x01;
    public static final int FLAG_DO_NOT_ASK_USER = 0x02;

    public static void init(Activity act) {
        er.init(act, 0);
    }
    
    public static void init(Activity act, int flags) {
        er.init(act, flags);
    }
    
    /**
     * Releases native resources, then clears the thread so that a later init runs native setup
     * again and starts a fresh waiting thread.
     */
    public static void dispose() {
        cleanup();
        er.thread = null;
    }

    /**
     * User-initiated report typed CRASH_REPORT with no stack trace or minidump; the log is
     * attached only when it is non-empty.
     */
    public static void sendReport(Context ctx) {
        final byte[] log = Log.getLog();
        final Intent i = new Intent();
        i.setClassName(ctx.getPackageName(), Uploader.class.getName());
        i.putExtra(Uploader.EXTRA_CRASH_TYPE, CRASH_REPORT);
        i.putExtra(Uploader.EXTRA_PROJECT_NAME, ctx.getPackageName());
        if (log != null && log.length > 0) {
            i.putExtra(Uploader.EXTRA_LOG, log);
        }
        ctx.startService(i);
    }
    
    /**
     * Prints the full trace, causes included, into an in-memory writer and returns the text.
     */
    static String getStackTrace(Throwable t) {
        StringWriter buf = new StringWriter();
        PrintWriter err = new PrintWriter(buf);
        t.printStackTrace(err);
        return buf.getBuffer().toString();
    }

    /**
     * A TreeMap keeps the keys sorted; if reading package info fails in any way, the version
     * fields fall back to "-" and "-1".
     */
    static Map<String, String> collectInfo(Context ctx) {
        final Map<String, String> properties = new TreeMap<String, String>();
        properties.put("sdk_version",   String.valueOf(Build.VERSION.SDK_INT));
        properties.put("os_version",    System.getProperty("os.version"));
        properties.put("build_type",    Build.TYPE);
        properties.put("device",        Build.DEVICE);
        properties.put("device_model",  Build.MODEL);
        properties.put("abi",           Build.CPU_ABI);
        try {
            PackageInfo pi;
            pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            properties.put("app_version", pi.versionName);
            properties.put("app_version_code", String.valueOf(pi.versionCode));
        } catch (final Throwable e) {
            properties.put("app_version", "-");
            properties.put("app_version_code", "-1");
        }
        return properties;
    }
    
    private static class ERImpl implements Runnable, Thread.UncaughtExceptionHandler {

        Thread thread;

        /**
         * Field initializers run before the constructor body, so this captures the previous
         * default handler; it is used to chain crashes when the process is not forced to exit.
         */
        Thread.UncaughtExceptionHandler defHandler 
            = Thread.getDefaultUncaughtExceptionHandler();

        /**
         * Held weakly so that a finished activity can be collected; once it is cleared, crashes
         * are only logged and then passed on or exited.
         */
        WeakReference<Activity> activity;

        int flags;

        public ERImpl() {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }

        /**
         * Synchronized so that native setup and the waiting thread are created once until dispose
         * clears the thread; repeated calls only replace the activity and overwrite, not merge,
         * the flags.
         */
        public void init(Activity act, int flags) {
            synchronized (this) {
                if (thread == null) {
                    ER.setup(act.getCacheDir().toString());
                    thread = new Thread(this);
                    thread.start();
                }
                this.activity = new WeakReference<Activity>(act);
                this.flags = flags;
            }
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            final Activity act = activity.get();
            if (act != null) {
                byte[] log = Log.getLog();
                String stacktrace = getStackTrace(e);
                // Passing null means there is no current dump to keep, so every .dmp file is
                // deleted.
                cleanupMinidumps(null);
                // For example, flags 0x03 uploads silently and then exits, while flags 0 shows
                // ReportRequest to ask the user.
                if (FLAG_DO_NOT_ASK_USER == (flags & FLAG_DO_NOT_ASK_USER)) {
                    final Intent i = new Intent();
                    i.setClassName(act.getPackageName(), Uploader.class.getName());
                    i.putExtra(Uploader.EXTRA_CRASH_TYPE, CRASH_JAVA);
                    i.putExtra(Uploader.EXTRA_PROJECT_NAME, act.getPackageName());
                    i.putExtra(Uploader.EXTRA_STACK_TRACE, stacktrace);
                    if (log != null && log.length > 0) {
                        i.putExtra(Uploader.EXTRA_LOG, log);
                    }
                    // The service is started before the process exits or the previous handler
                    // runs.
                    act.startService(i);
                    if (FLAG_TERMINATE_ON_EXCEPTION == (flags & FLAG_TERMINATE_ON_EXCEPTION)) {
                        System.exit(0);
                    } else {
                        defHandler.uncaughtException(t, e);
                    }
                } else {
                    final Intent i = new Intent();
                    i.setClassName(act.getPackageName(), ReportRequest.class.getName());
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    i.putExtra(Uploader.EXTRA_CRASH_TYPE, CRASH_JAVA);
                    i.putExtra(Uploader.EXTRA_PROJECT_NAME, act.getPackageName());
                    i.putExtra(Uploader.EXTRA_STACK_TRACE, stacktrace);
                    if (log != null && log.length > 0) {
                        i.putExtra(Uploader.EXTRA_LOG, log);
                    }
                    // In this path the process always exits, whatever FLAG_TERMINATE_ON_EXCEPTION
                    // says; NEW_TASK is set on the Intent before the activity is started.
                    act.finish();
                    act.startActivity(i);
                    System.exit(0);
                }
            } else {
                Log.w(TAG, "No host activity - cannot start uploader/request");
                if (FLAG_TERMINATE_ON_EXCEPTION == (flags & FLAG_TERMINATE_ON_EXCEPTION)) {
                    System.exit(0);
                } else {
                    defHandler.uncaughtException(t, e);
                }
            }
        }

        /**
         * Runs on the waiting thread and mirrors the Java path, but passes the minidump path
         * instead of a stack trace. It ends with System.exit(0) whether or not an activity was
         * found. If anything throws, the error is only printed, and run goes on to notify native
         * code.
         */
        private void handleNativeCrash(final String minidumpPath) {
            try {
                Activity act = activity.get();
                if (act != null) {
                    byte[] log = Log.getLog();
                    // Keeps the dump that was just reported and deletes the older ones.
                    cleanupMinidumps(minidumpPath);
                    if (FLAG_DO_NOT_ASK_USER == (flags & FLAG_DO_NOT_ASK_USER)) {
                        final Intent i = new Intent(act, Uploader.class);
                        i.putExtra(Uploader.EXTRA_CRASH_TYPE, CRASH_NATIVE);
                        i.putExtra(Uploader.EXTRA_PROJECT_NAME, act.getPackageName());
                        i.putExtra(Uploader.EXTRA_MINIDUMP_PATH, minidumpPath);
                        if (log != null && log.length > 0) {
                            i.putExtra(Uploader.EXTRA_LOG, log);
                        }
                        act.startService(i);
                    } else {
                        final Intent i = new Intent(act, ReportRequest.class);
                        i.putExtra(Uploader.EXTRA_CRASH_TYPE, CRASH_NATIVE);
                        i.putExtra(Uploader.EXTRA_PROJECT_NAME, act.getPackageName());
                        i.putExtra(Uploader.EXTRA_MINIDUMP_PATH, minidumpPath);
                        if (log != null && log.length > 0) {
                            i.putExtra(Uploader.EXTRA_LOG, log);
                        }
                        act.startActivity(i);
                    }
                } else {
                    Log.w(TAG, "No host activity - cannot start uploader/request");
                }
                System.exit(0);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        /**
         * Lists the .dmp files in the app's external files directory and deletes each one whose
         * File is not equal to path. Any failure, such as a cleared activity or a null directory,
         * is swallowed.
         */
        private void cleanupMinidumps(String path) {
            try {
                File dir = this.activity.get().getExternalFilesDir(null);
                final File current = (path != null) ? new File(path) : null;
                File[] files = dir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.getName().endsWith(".dmp");
                    }
                });
                if (files != null) {
                    for (File f : files) {
                        if (!f.equals(current)) {
                            f.delete();
                        }
                    }
                }
            } catch (final Throwable t) {
                // no-op
            }
        }

        /**
         * The thread blocks in native getMinidump; at most one dump is handled, and then the
         * thread ends.
         */
        @Override public void run() {
            // Wait for minidump request
            final String minidump = getMinidump();
            if (minidump != null) {
                handleNativeCrash(minidump);
                // Reached only if handleNativeCrash threw before it could exit.
                notifyMinidumpProcessed(minidump);
            }
        }
    }
    
    private static native void setup(String cachedir);
    private static native String getMinidump();
    private static native void notifyMinidumpProcessed(String path);
    private static native void cleanup();

}
