package com.google.android.vending.expansion.downloader;

import java.io.Serializable;

/**
 * Stand-in for Google's APK expansion downloader library (not available here):
 * download progress as the service reports it (sizes in bytes, time in ms, speed in bytes/s).
 **/
public class DownloadProgressInfo implements Serializable
{
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining;
    public float mCurrentSpeed;

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed)
    {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mTimeRemaining = timeRemaining;
        mCurrentSpeed = currentSpeed;
    }
}
