/*
 * Plays the video at the URI in the launching intent, full screen with no title, and finishes with
 * RESULT_OK when playback completes or the view is touched, whichever comes first. onPause and
 * onResume set a static pause-event flag, and onWindowFocusChanged and onStop set a static focus
 * flag. Pause and Resume act only when both flags agree, so playback halts only after both a pause
 * and a focus loss, and restarts only after both a resume and regained focus. The static flags
 * outlive this instance and are reset to their defaults whenever the activity finishes itself.
 */
package com.Nornetia.Android;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class ClawVideoView extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, View.OnTouchListener
{
    /**
     * Static, so these values carry over into the next instance of the activity; each is put back
     * to its default when playback completes or a touch ends it.
     */
    private static boolean mStarted=false;
    private static boolean mPaused=false;
    /**
     * Set by onPause and cleared by onResume, while mFocusEvent tracks window focus starting from
     * true; Pause and Resume test the two together.
     */
    private static boolean mPauseEvent=false;
    private static boolean mFocusEvent=true;

    private VideoView mVideoView;
    private RelativeLayout mLayout;
    private boolean    mFinished=false;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must run before setContentView below, since window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mVideoView=new VideoView(this);
        mLayout=new RelativeLayout(this);
        mLayout.setGravity(Gravity.CENTER);
        mLayout.addView(mVideoView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mLayout);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnTouchListener(this);
        mVideoView.setVideoURI(getIntent().getData());
        ClawActivityCommon.UpdateStatusBarVisibility(mVideoView);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        // Starts playback automatically once prepared, unless a pause is currently in effect.
        if(!mStarted && !mPaused) mVideoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        // mFinished stops completion and a touch from both finishing the activity and resetting
        // the flags twice.
        if(!mFinished)
        {
            setResult(RESULT_OK);
            mFinished=true;
            mStarted=false;mPaused=false;mPauseEvent=false;mFocusEvent=true;
            finish();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Only the first touch is consumed; touches after finishing return false as unhandled.
        boolean ret=false;
        if(!mFinished)
        {
            setResult(RESULT_OK);
            mFinished=true;
            mStarted=false;mPaused=false;mPauseEvent=false;mFocusEvent=true;
            finish();
            ret=true;
        }
        return ret;
    }

    // when the system has a pause event and focus is lost, pause the video
    private void Pause()
    {
        if(!mPaused && !mFocusEvent && mPauseEvent)
        {
            if(mVideoView.canPause())
            {
                mVideoView.pause();
            }
            else
            {
                // When the player cannot pause, playback is stopped and suspended; Resume then
                // calls resume to reopen it before starting.
                mVideoView.stopPlayback();
                mVideoView.pause();
                mVideoView.suspend();
            }
            mPaused=true;
        }
        ClawActivityCommon.UpdateStatusBarVisibility(mVideoView);

    }

    // restart the video when the system recovers from a pause event and has focus
    private void Resume()
    {
        if(mPaused && mFocusEvent && !mPauseEvent)
        {
            if(!mVideoView.canPause()) mVideoView.resume(); // reopen what Pause stopped
            mVideoView.start();
            mPaused=false;
        }
        ClawActivityCommon.UpdateStatusBarVisibility(mVideoView);

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mPauseEvent=true;
        Pause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mPauseEvent=false;
        Resume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mFocusEvent=hasFocus;
        if(hasFocus) Resume();                    // recover video state
        else Pause();                             // halt video

    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Clearing focus here means a later onResume alone cannot restart playback; regained
        // window focus must also arrive.
        mFocusEvent=false;
    }

}
