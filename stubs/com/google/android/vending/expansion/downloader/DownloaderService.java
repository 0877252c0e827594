package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Stand-in for Google's APK expansion downloader library (not available here):
 * the download service. It keeps a state, reports it to its client, waits for permission
 * to use a mobile network, and asks the licence server for the files to fetch (that
 * server's stand-in always refuses, so nothing is ever downloaded).
 **/
public abstract class DownloaderService extends Service implements IDownloaderService
{
    private int mState = IDownloaderClient.STATE_IDLE;
    private int mFlags;
    private Messenger mClient;

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper())
    {
        @Override public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                    requestPauseDownload();
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    requestContinueDownload();
                    break;
                case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                    setDownloadFlags(msg.arg1);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    onClientUpdated(msg.replyTo);
                    break;
            }
        }
    });

    @Override public IBinder onBind(Intent intent)
    {
        return mMessenger.getBinder();
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId)
    {
        startDownload();
        return START_NOT_STICKY;
    }

    public void requestPauseDownload()
    {
        setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
    }

    public void requestContinueDownload()
    {
        startDownload();
    }

    public void setDownloadFlags(int flags)
    {
        mFlags = flags;
    }

    public void onClientUpdated(Messenger clientMessenger)
    {
        mClient = clientMessenger;
        reportState();
    }

    private void startDownload()
    {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.getType() == ConnectivityManager.TYPE_MOBILE && (mFlags & FLAGS_DOWNLOAD_OVER_CELLULAR) == 0)
            setState(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
        else if (fetchFileList() == null)
            setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
    }

    /** Stand-in for the licence server, which lists the expansion files to fetch: it always refuses (null). */
    private String[] fetchFileList()
    {
        return null;
    }

    private void setState(int state)
    {
        mState = state;
        reportState();
    }

    private void reportState()
    {
        if (mClient == null)
            return;
        try
        {
            mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
        }
        catch (RemoteException e)
        {
            Log.e("DownloaderService", "client gone", e);
        }
    }
}
