package com.google.android.vending.expansion.downloader;

import java.util.Locale;

/**
 * Stand-in for Google's APK expansion downloader library (not available here):
 * formatting of the progress figures.
 **/
public class Helpers
{
    /** bytes per second as kilobytes per second */
    public static String getSpeedString(float bytesPerSecond)
    {
        return String.format(Locale.US, "%.2f", bytesPerSecond / 1024);
    }

    /** milliseconds as h:mm:ss or m:ss */
    public static String getTimeRemaining(long ms)
    {
        long s = ms / 1000;
        if (s >= 3600)
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    /** bytes as "done MB / total MB" */
    public static String getDownloadProgressString(long overallProgress, long overallTotal)
    {
        return String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / 1048576f, overallTotal / 1048576f);
    }
}
