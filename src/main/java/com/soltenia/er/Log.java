/*
 * Sends debug, warning and error messages, each with a tag, to a native logging function; the
 * priorities come from Android's standard log levels.
 */
package com.soltenia.er;

public class Log {

    public static void d(String tag, String msg) {
        log(android.util.Log.DEBUG, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(android.util.Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(android.util.Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        // The throwable's stack trace text is appended to the message on its own line, so it is
        // logged as a single entry.
        log(android.util.Log.ERROR, tag, msg + "\n" + ER.getStackTrace(t));
    }
    
    static native byte[] getLog();
    static native void log(int priority, String tag, String msg);

}
