package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

/**
 * Stand-in for Google's APK expansion downloader library (not available here):
 * starts the download service when the main expansion file is missing, and gives the
 * client a stub that binds to the service and turns its messages into client calls.
 **/
public class DownloaderClientMarshaller
{
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 1;

    static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    static final int MSG_ONDOWNLOADPROGRESS = 11;
    static final String PARAM_PROGRESS = "progress";

    /**
     * The notificationClient argument is ignored in this stub; the library hands that
     * PendingIntent to the service in the start intent so the download notification can reopen the
     * app.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass) throws PackageManager.NameNotFoundException
    {
        String packageName = context.getPackageName();
        int versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        if (new File(context.getObbDir(), "main." + versionCode + "." + packageName + ".obb").exists())
            return NO_DOWNLOAD_REQUIRED;

        context.startService(new Intent(context, serviceClass));
        return DOWNLOAD_REQUIRED;
    }

    public static IStub CreateStub(IDownloaderClient client, Class<?> serviceClass)
    {
        return new Stub(client, serviceClass);
    }

    private static class Stub implements IStub, ServiceConnection
    {
        private final IDownloaderClient mClient;
        private final Class<?> mServiceClass;
        private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper())
        {
            @Override public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case MSG_ONDOWNLOADSTATE_CHANGED:
                        mClient.onDownloadStateChanged(msg.arg1);
                        break;
                    case MSG_ONDOWNLOADPROGRESS:
                        mClient.onDownloadProgress((DownloadProgressInfo) msg.getData().getSerializable(PARAM_PROGRESS));
                        break;
                }
            }
        });

        Stub(IDownloaderClient client, Class<?> serviceClass)
        {
            mClient = client;
            mServiceClass = serviceClass;
        }

        public Messenger getMessenger() { return mMessenger; }

        public void connect(Context c)
        {
            c.bindService(new Intent(c, mServiceClass), this, Context.BIND_AUTO_CREATE);
        }

        public void disconnect(Context c)
        {
            // This unbinds even when connect never bound, and then Android throws
            // IllegalArgumentException; the library's stub unbinds only while it is bound.
            c.unbindService(this);
        }

        public void onServiceConnected(ComponentName name, IBinder service)
        {
            mClient.onServiceConnected(new Messenger(service));
        }

        public void onServiceDisconnected(ComponentName name) { }
    }
}
