package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Stand-in for Google's APK expansion downloader library (not available here):
 * turns a client's requests into messages to the download service's Messenger.
 **/
public class DownloaderServiceMarshaller
{
    static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
    static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
    static final int MSG_SET_DOWNLOAD_FLAGS = 3;
    static final int MSG_REQUEST_CLIENT_UPDATE = 4;

    public static IDownloaderService CreateProxy(final Messenger service)
    {
        return new IDownloaderService()
        {
            private void send(int what, int arg, Messenger replyTo)
            {
                Message m = Message.obtain(null, what, arg, 0);
                m.replyTo = replyTo;
                try
                {
                    service.send(m);
                }
                catch (RemoteException e)
                {
                    Log.e("DownloaderServiceMarshaller", "send failed", e);
                }
            }

            public void requestPauseDownload() { send(MSG_REQUEST_PAUSE_DOWNLOAD, 0, null); }
            public void requestContinueDownload() { send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null); }
            // The flags travel in arg1 here, while the library's proxy puts them in the message's
            // Bundle.
            public void setDownloadFlags(int flags) { send(MSG_SET_DOWNLOAD_FLAGS, flags, null); }
            public void onClientUpdated(Messenger clientMessenger) { send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger); }
        };
    }
}
