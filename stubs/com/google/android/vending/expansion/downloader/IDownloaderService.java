package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Stand-in for Google's APK expansion downloader library (not available here):
 * the requests a client sends to the download service.
 **/
public interface IDownloaderService
{
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestPauseDownload();
    void requestContinueDownload();
    void setDownloadFlags(int flags);
    void onClientUpdated(Messenger clientMessenger);
}
