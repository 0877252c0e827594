/*
 * Hosts a full-screen activity whose work is done by a native library, loaded when the class loads
 * and driven through the native calls declared below. On first creation it records storage paths
 * and display size in shared static state. It then asks native code whether an expansion file is
 * needed; if so, it shows a progress dashboard fed by the downloader service's callbacks. The
 * OpenGL view replaces that dashboard once no download is needed or the download completes.
 * Lifecycle and window-focus events are merged into one pause/resume gate that also manages the
 * accelerometer and wake lock, and finishing blocks until native shutdown has run on the GL
 * thread.
 */
package com.Nornetia.Android;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.util.List;
import java.util.concurrent.Semaphore;

public class ClawActivity extends ClawActivityBase implements IDownloaderClient
{
    /**
     * Static, so it outlives a single activity instance; onCreate exits the process when it is
     * already true, and the GL view is only paused, resumed or sent key events while it is true.
     */
    public static boolean mInitialized = false;
    public static boolean mFocus = false;

    private static ClawGLSurfaceView mGLView;
    public static int CLAW_AF_DGL_Z_BUFFER = 0;

    /**
     * Set by onPause and cleared by onResume; together with mFocusEvent it decides whether Pause
     * or Resume really takes effect.
     */
    private boolean mPauseEvent;
    private boolean mFocusEvent;

    /**
     * Guards the native shutdown so that only the first of finish or onDestroy runs it.
     */
    private boolean mCalledFinish = false;
    /**
     * Fair semaphore with one permit, used as a handshake: the UI thread takes the permit, queues
     * nativeFinish on the GL thread, then blocks on a second acquire until the GL thread releases
     * it.
     */
    private Semaphore mFinishSemaphore = new Semaphore(1, true);

    static
    {
        // The shared C++ runtime is loaded before the app library.
        System.loadLibrary ("gnustl_shared");
        System.loadLibrary ("ClawApp");
    }

    
    
    /**
     * Expansion file download UI
     */
    
    private ProgressBar mPB;

    private TextView mStatusText;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private TextView mAverageSpeed;
    private TextView mTimeRemaining;

    private View mDashboard;
    private View mCellMessage;

    private Button mPauseButton;
    private Button mWiFiSettingsButton;

    private TextView mProgressErrorMsg;

    private boolean mStatePaused;
    private IDownloaderService mRemoteService;
    
    private IStub mDownloaderClientStub;

    /**
     * Keeps mStatePaused and the button label in step: a paused download shows the resume label, a
     * running one shows the pause label.
     */
    private void setButtonPausedState(boolean paused) {
        mStatePaused = paused;
        int stringResourceID = paused ? ClawConfig.dlTextButtonResume() : ClawConfig.dlTextButtonPause() ;
        mPauseButton.setText(stringResourceID);
    }

    
    
    
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        // A second creation while the static state reports an earlier initialization ends the
        // whole process rather than building a second instance.
        if (mInitialized) 
        {
            super.onCreate (savedInstanceState);
            System.exit(0);
        }
        else 
        {
            mPauseEvent = false;
            mFocusEvent = true;

            ClawActivityCommon.OnStartup (this);
            nativeSetContext (ClawActivityCommon.mActivity);

            super.onCreate (savedInstanceState);

            // Assets and directories go into shared static fields so that other code can reach
            // them without an activity reference.
            ClawActivityCommon.mAssetManager = getAssets();

            try 
            {
                ClawActivityCommon.mFilesDir = getFilesDir();
                Log.d(getClass().getName(), "files dir: " + ClawActivityCommon.mFilesDir);
                String extStorageState = Environment.getExternalStorageState();
                
                ClawActivityCommon.mExternalAvailable = Environment.MEDIA_MOUNTED.equals (extStorageState);
                if (ClawActivityCommon.mExternalAvailable)
                {
                    ClawActivityCommon.mExternalDir  = Environment.getExternalStorageDirectory().getAbsolutePath();
                    // The app-specific external directory is built by hand as <external
                    // root>/Android/data/<package>/files/; it is only set when external storage is
                    // mounted.
                    ClawActivityCommon.mExternalDir += "/Android/data/" + getPackageName() + "/files/";
                    Log.d(getClass().getName(),"external dir: " + ClawActivityCommon.mExternalDir);
                }
                else
                    Log.d(getClass().getName(),"SD card not available or not writable");
            } 
            catch (Exception e) 
            {
                // Any failure while reading storage state aborts creation with an unchecked
                // exception.
                throw new RuntimeException (e);
            }

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Window features must be requested before any content view is set; both content paths
            // below call setContentView after this point.
            requestWindowFeature (Window.FEATURE_NO_TITLE);
            setVolumeControlStream (AudioManager.STREAM_MUSIC);
            
            ClawActivityCommon.mSensorManager = (SensorManager)getSystemService (SENSOR_SERVICE);
            Display d = getWindowManager().getDefaultDisplay();
            
            // The default display's size at creation time is kept in public statics for later
            // readers.
            initWidth = d.getWidth();
            initHeight = d.getHeight();

            // nativeCreate returns flags kept in mFlags, and the z-buffer flag is fetched right
            // after it.
            mFlags = nativeCreate();
            CLAW_AF_DGL_Z_BUFFER = nativeGetZBufferFlag();

            
            
            /************************/
            /** Download resources **/
            /************************/
          
            try 
            {
                // download res
                if (nativeDownloader(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + this.getPackageName() + "/", "." + this.getPackageName() + ".obb"))
                {
	                // prepare download service
	                Intent notifierIntent = new Intent(this, ClawActivity.class);
	                // NEW_TASK with CLEAR_TOP lets the download notification bring back the
	                // existing activity instead of stacking a new one.
	                notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                
	                PendingIntent pendingIntent = PendingIntent.getActivity(this,
	                		0,
	                		notifierIntent,
	                		PendingIntent.FLAG_UPDATE_CURRENT);
	                
	                // Non-zero results mean the service is started and the download dashboard has
	                // to be shown; NO_DOWNLOAD_REQUIRED goes straight to the game view.
	                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, ClawDownloaderService.class);

                    // startResult is != 0 if we need to display the download dialog, otherwise we start the normal way
	                if (startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
	                	initGLView();
	                else 
	                {
	                	// The stub is the client end that the service reports progress and state
	                	// to; onResume connects it and onStop disconnects it.
	                	mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ClawDownloaderService.class);
	                	
	                	setContentView(ClawConfig.dlMainLayout());
	                	
	                	mPB = (ProgressBar)findViewById(ClawConfig.dlProgressBar());
	                    mStatusText = (TextView) findViewById(ClawConfig.dlStatusText());
	                    mProgressErrorMsg = (TextView) findViewById(ClawConfig.dlProgressErrorMsg());
	                    mProgressFraction = (TextView) findViewById(ClawConfig.dlProgressAsFraction());
	                    mProgressPercent = (TextView) findViewById(ClawConfig.dlProgressAsPercentage());
	                    mAverageSpeed = (TextView) findViewById(ClawConfig.dlProgressAverageSpeed());
	                    mTimeRemaining = (TextView) findViewById(ClawConfig.dlProgressTimeRemaining());
	                    mDashboard = findViewById(ClawConfig.dlDownloaderDashboard());
	                    mCellMessage = findViewById(ClawConfig.dlApproveCellular());
	                    mPauseButton = (Button) findViewById(ClawConfig.dlPauseButton());
	                    mWiFiSettingsButton = (Button) findViewById(ClawConfig.dlWifiSettingsButton());

	                    mPauseButton.setOnClickListener(new View.OnClickListener() {
	                        public void onClick(View view) {
	                            // The label is flipped right away without waiting for the service
	                            // to report a new state, and any earlier error message is hidden.
	                            // mRemoteService is only set once onServiceConnected has run.
	                            if (mStatePaused) {
	                                mRemoteService.requestContinueDownload();
	                            } else {
	                                mRemoteService.requestPauseDownload();
	                            }
	                            mProgressErrorMsg.setVisibility(View.GONE);
	                            setButtonPausedState(!mStatePaused);
	                        }
	                    });

	                    mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() {
	                        public void onClick(View v) {
	                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	                        }
	                    });

	                    Button resumeOnCell = (Button) findViewById(ClawConfig.dlResumeOverCellular());
	                    resumeOnCell.setOnClickListener(new View.OnClickListener() {
	                        public void onClick(View view) {
	                            // Allows cellular data first and then resumes, so the continued
	                            // download may use the mobile network; the cellular prompt is then
	                            // hidden.
	                            mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
	                            mRemoteService.requestContinueDownload();
	                            mCellMessage.setVisibility(View.GONE);
	                        }
	                    });                
	                }
                }
                else
                	initGLView();
            }
            catch (PackageManager.NameNotFoundException e)
            {
            	// A NameNotFoundException from the download-service check is treated like a case
            	// with no download and starts the GL view.
            	initGLView();
            }
            
            ClawActivityCommon.DispatchActivityCreate();
        }
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish ()
    {
        super.finish();
        
        // The lock on the view serialises finish and onDestroy, so only one of them sets
        // mCalledFinish and runs the handshake.
        if (mGLView != null) synchronized (mGLView) 
        {
            if (!mCalledFinish) 
            {
                mCalledFinish = true;
                // First acquire takes the only permit; the second acquire then blocks this thread
                // until the queued runnable has called nativeFinish and released it.
                mFinishSemaphore.acquireUninterruptibly();
                mGLView.queueEvent (new Runnable() 
                {
                    public void run ()
                    {
                        nativeFinish();
                        mFinishSemaphore.release();
                    }
                });
                mFinishSemaphore.acquireUninterruptibly();
            }
        }
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
        
        // Same guarded handshake as in finish; when finish has already run it, only the destroy
        // dispatch below happens.
        if (mGLView != null) synchronized (mGLView) 
        {
            if (!mCalledFinish) 
            {
                mCalledFinish = true;
                mFinishSemaphore.acquireUninterruptibly();
                mGLView.queueEvent (new Runnable() 
                {
                    public void run ()
                    {
                        nativeFinish();
                        mFinishSemaphore.release();
                    }
                });
                mFinishSemaphore.acquireUninterruptibly();
            }
        }
                
        ClawActivityCommon.DispatchActivityDestroy();
    }

    @Override protected void onPause()
    {
        super.onPause();
        
        if (mInitialized) 
        {
            // mGLView.onPause is called on every lifecycle pause once initialized, while the extra
            // work in Pause is gated separately.
            mGLView.onPause();
        }
        mPauseEvent = true;
        Pause();
        
        ClawActivityCommon.DispatchActivityPause();
    }

    @Override protected void onResume()
    {
        // The downloader stub exists only when the dashboard path was taken; connecting before
        // super.onResume keeps progress callbacks flowing while visible.
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(this);
        }
    	
    	super.onResume();

        if (mInitialized) 
        {
            mGLView.onResume();
        }
        mPauseEvent = false;
        Resume();

        ClawActivityCommon.DispatchActivityResume();
    }

    @Override protected void onStop() {
        // Disconnecting here stops service callbacks from reaching views that are no longer on
        // screen.
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(this);
        }
        ClawActivityCommon.DispatchActivityStop();
    	super.onStop();
    }

    @Override protected void onStart() 
    {
        // Shared listeners are told about start and restart before the framework call, and about
        // stop before it as well.
        ClawActivityCommon.DispatchActivityStart();
        super.onStart();
    }

    @Override protected void onRestart()
    {
        ClawActivityCommon.DispatchActivityRestart();
        super.onRestart();
    }

    public void onServiceConnected(Messenger m) {
        // Wraps the service messenger in a proxy and hands the service this client's messenger so
        // it can send progress and state updates back.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    public void onDownloadProgress(DownloadProgressInfo progress) {
        mAverageSpeed.setText(getString(ClawConfig.dlKBps(), Helpers.getSpeedString(progress.mCurrentSpeed)));
        mTimeRemaining.setText(getString(ClawConfig.dlTimeRemaining(), Helpers.getTimeRemaining(progress.mTimeRemaining)));

        // Byte counts are longs but ProgressBar takes ints, so both are divided by 256 with a
        // shift. For 1,000,000,000 bytes total and 500,000,000 done, the bar gets max 3,906,250
        // and progress 1,953,125.
        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        // Percent uses the unshifted values: 500,000,000 * 100 / 1,000,000,000 gives 50.
        // mOverallTotal has to be positive for this division.
        mProgressPercent.setText(Long.toString(progress.mOverallProgress * 100 /  progress.mOverallTotal) + "%");
        mProgressFraction.setText(Helpers.getDownloadProgressString (progress.mOverallProgress, progress.mOverallTotal));
    }

    public void onDownloadStateChanged(int newState) {
        // Each case sets paused and indeterminate; showDashboard starts true and showCellMessage
        // false, so cases that leave them alone keep those defaults.
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
        boolean indeterminate;
        boolean interruptActivity = false;

        switch (newState) {
            case IDownloaderClient.STATE_IDLE:
                // STATE_IDLE means the service is listening, so it's
                // safe to start making calls via mRemoteService.
                paused = false;
                indeterminate = true;
                break;
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL:
                showDashboard = true;
                paused = false;
                indeterminate = true;
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
                paused = false;
                showDashboard = true;
                indeterminate = false;
                break;

            // Canceled, failed and unlicensed states hide the dashboard and, after the visibility
            // updates below, exit the process.
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                paused = true;
                showDashboard = false;
                indeterminate = false;
                interruptActivity = true;
                break;

            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                paused = true;
                indeterminate = true;
                // A URL fetch failure keeps the dashboard visible and shows the error message,
                // which the pause button hides again.
                mProgressErrorMsg.setVisibility(View.VISIBLE);
                break;

            // Both cellular-permission states swap the dashboard for the cellular prompt whose
            // button allows the mobile network.
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                showDashboard = false;
                paused = true;
                indeterminate = false;
                showCellMessage = true;
                break;

            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                paused = true;
                indeterminate = false;
                break;

            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                paused = true;
                indeterminate = false;
                break;
            case IDownloaderClient.STATE_COMPLETED:
                // Completion replaces the dashboard with the GL view and returns before any
                // dashboard view is touched.
                initGLView();
                return;

            default:
                paused = true;
                indeterminate = true;
                showDashboard = true;
        }

        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        // Visibility is only set when it differs from the current value.
        if (mDashboard.getVisibility() != newDashboardVisibility) {
            mDashboard.setVisibility(newDashboardVisibility);
        }
        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (mCellMessage.getVisibility() != cellMessageVisibility) {
            mCellMessage.setVisibility(cellMessageVisibility);
        }

        // Exiting before the progress bar and button updates means those are skipped for failure
        // states.
        if (interruptActivity) {
            System.exit(0);
        }

        mPB.setIndeterminate(indeterminate);
        setButtonPausedState(paused);
    }
    
    private void initGLView()
    {
        mGLView = new ClawGLSurfaceView (this);
        // The layout is stored in shared state so other code can add views next to the GL surface,
        // which fills it entirely.
        ClawActivityCommon.mLayout = new RelativeLayout(this);
        ClawActivityCommon.mLayout.addView (mGLView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        setContentView (ClawActivityCommon.mLayout);
        
    }

    private static native int nativeCreate(); 
    private static native void nativeSetContext (Object activity); 
    private static native void nativeFinish(); 
    private static native int nativeGetZBufferFlag();
	/**
	 * Gets the expansion file directory and file name; a true result sends onCreate through the
	 * download service.
	 */
	private static native boolean nativeDownloader(String path, String name);

    public static int initWidth;
    public static int initHeight;
    public static int mFlags;
    public static long mPackageTimeStamp;

    /**
     * Takes effect when the activity is paused or has lost focus, and only if the shared state is
     * not already paused, so repeated calls do nothing.
     */
    private void Pause()
    {
        if ((mPauseEvent || !mFocusEvent) && !ClawActivityCommon.mPause)
        {
            if (mInitialized) 
                mGLView.pause();
            if (ClawActivityCommon.mAccelerometerEnabled) 
            {
                // Unregisters the sensor and then sets the flag back to true so the flag remembers
                // that Resume should register it again.
                DisableAccelerometer();
                ClawActivityCommon.mAccelerometerEnabled = true;
            }
            ClawActivityCommon.EnableWakeLock (false);
            ClawActivityCommon.mPause = true;
        }
    }

    /**
     * Takes effect only with focus, no pending pause event and the shared state paused; both
     * conditions must clear before the game resumes.
     */
    private void Resume()
    {
        if (mFocusEvent && !mPauseEvent && ClawActivityCommon.mPause)
        {
            if (mInitialized) 
                mGLView.resume();
            if (ClawActivityCommon.mAccelerometerEnabled) 
            {
                // The flag is cleared first because EnableAccelerometer only registers when the
                // flag is false; left true, the sensor would stay off.
                ClawActivityCommon.mAccelerometerEnabled = false;
                EnableAccelerometer();
            }
            ClawActivityCommon.EnableWakeLock (true);
            ClawActivityCommon.mPause = false;
        }
    }

    @Override public void onWindowFocusChanged (boolean windowHasFocus)
    {
        super.onWindowFocusChanged(windowHasFocus);
        // mFocus keeps the latest focus for static readers, while mFocusEvent feeds the
        // Pause/Resume gate.
        mFocus = windowHasFocus;

        mFocusEvent = windowHasFocus;
        if (windowHasFocus)
        {
            ClawActivityCommon.UpdateStatusBarVisibility();
            Resume();
        }
        else
        {
            Pause();
        }
    }

    @Override public boolean onKeyUp (int keyCode, KeyEvent event)
    {
        // Returning false for volume keys leaves them to the system, which adjusts the music
        // stream chosen in onCreate.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                keyCode == KeyEvent.KEYCODE_VOLUME_UP)
            return false;
        
        // With mIsOXKeysSwapped set, Back with Alt is sent as DPAD_CENTER and DPAD_CENTER is sent
        // as Back.
        if (ClawActivityCommon.mIsOXKeysSwapped) 
        {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.isAltPressed())
                keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
            else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                keyCode = KeyEvent.KEYCODE_BACK;
        }
        // Key releases reach the GL view with code 0; every other key is consumed even before
        // initialization.
        if (mInitialized) 
            mGLView.keyEvent (0,keyCode);

        return true;
    }
    
    @Override public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                keyCode == KeyEvent.KEYCODE_VOLUME_UP)
            return false;
        
        if (ClawActivityCommon.mIsOXKeysSwapped) 
        {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.isAltPressed())
                keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
            else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                keyCode = KeyEvent.KEYCODE_BACK;
        }
        // Key presses go to the GL view with code 1, and auto-repeats, where getRepeatCount is
        // above zero, are dropped so a held key is reported once.
        if (mInitialized && event.getRepeatCount() == 0) 
            mGLView.keyEvent (1,keyCode);

        return true;
    }

    public static void EnableAccelerometer()
    {
        Log.d ("ClawActivity","EnableAccelerometer");
        if (!ClawActivityCommon.mAccelerometerEnabled)
        {
            // Only the first accelerometer is registered, with the GL view as listener at game
            // rate. The flag is set even when none is found, so later calls skip the lookup.
            List<Sensor> sensors = ClawActivityCommon.mSensorManager.getSensorList (Sensor.TYPE_ACCELEROMETER);
            Log.d ("ClawActivity","detected " + sensors.size() + " accelerometer(s)");
            if (sensors.size() > 0) 
            {
                ClawActivityCommon.mSensorManager.registerListener (mGLView, sensors.get (0),SensorManager.SENSOR_DELAY_GAME);
            }
            ClawActivityCommon.mAccelerometerEnabled = true;
        }
    }

    public static void DisableAccelerometer()
    {
        Log.d ("ClawActivity","DisableAccelerometer");
        if (ClawActivityCommon.mAccelerometerEnabled)
        {
            // Unregistering the GL view removes it from every sensor it listens to; the flag guard
            // makes repeated calls harmless.
            ClawActivityCommon.mSensorManager.unregisterListener (mGLView);
            ClawActivityCommon.mAccelerometerEnabled = false;
        }
    }

    @Override 
    protected void onActivityResult (final int requestCode, final int resultCode, Intent data) 
    {
        super.onActivityResult (requestCode, resultCode, data);
        ClawActivityCommon.UpdateStatusBarVisibility();

        // Results whose request code equals the VIDEO_VIEW ordinal only clear the movie flag;
        // other codes go to the shared dispatcher.
        if (requestCode == ClawActivityCommon.ChildActivity.VIDEO_VIEW.ordinal())
        {
            Log.d ("ClawActivity","Movie stopped");
            ClawActivityCommon.mMoviePlaying = false;
        }
        else 
            ClawActivityCommon.DispatchActivityResult (requestCode, resultCode, data);
    }
        
}
