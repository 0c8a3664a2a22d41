/*
 * Plays a video packaged in the app's assets inside a SurfaceView laid over the activity.
 * playWithUrl stores the asset path and, on the UI thread, adds the view once. When its surface is
 * created, SurfaceCallback saves the holder and calls openVideo, which builds a MediaPlayer and
 * prepares it asynchronously. onPrepared then starts playback at the saved position. OnPause saves
 * the position and frees the player. Completion removes the view and resets url, player and
 * position.
 */
package com.solneren.android.core;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;

public class BWAVPlayerViewController {
    private static final String TAG = "BWAVPlayer";
    private PDMainActivity mActivity = null;
    private SurfaceView mSurfaceView = null;
    private MediaPlayer mMediaPlayer = null;
    private SurfaceHolder mSurfaceHolder = null;
    private String url = "";
    /**
     * Playback position in milliseconds. OnPause records it, onPrepared seeks to it, and
     * completion resets it to 0.
     */
    private int curentPosition = 0;

    MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer player) {
            // This runs once asynchronous preparation ends. Playback starts first and then jumps
            // to curentPosition, so after a pause it goes on from where it stopped.
            mMediaPlayer.start();
            mMediaPlayer.seekTo(curentPosition);
        }
    };

    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        // When playback ends, the view is taken off the screen, the player is released, and the
        // view, player, url and saved position are cleared. The next playWithUrl then builds a
        // fresh view that plays from the start.
        public void onCompletion(MediaPlayer mmp) {
            if(mSurfaceView != null ){
                ((ViewGroup) mSurfaceView.getParent()).removeView(mSurfaceView);
                mSurfaceView = null;
                mMediaPlayer.release();
                mMediaPlayer = null;
                url = "";
                curentPosition = 0;
            }
        }
    };

    class SurfaceCallback implements SurfaceHolder.Callback {
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        public void surfaceCreated(SurfaceHolder holder) {
            // The holder must be stored before openVideo runs, because openVideo returns without
            // doing anything while mSurfaceHolder is null.
            mSurfaceHolder = holder;
            openVideo();
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }

    public BWAVPlayerViewController(PDMainActivity activity)
    {
        mActivity = activity;
    }

    public void playWithUrl(String url) {
        this.url = url;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Only one view is ever added. If a call arrives while the view exists, it only
                // replaces url, and that path is opened the next time the surface is created.
                if(mSurfaceView == null){

                    mSurfaceView = new SurfaceView(mActivity);

                    SurfaceHolder holder = mSurfaceView.getHolder();

                    holder.addCallback(new SurfaceCallback());

                    mSurfaceView.setZOrderMediaOverlay(true);

                    mSurfaceView.addTouchables(null);

                    // Returning true consumes every touch, so taps on the video never reach the
                    // views beneath it.
                    mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return true;
                        }
                    });


                    DisplayMetrics dm = new DisplayMetrics();
                    mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // Example: a 720-pixel-wide display gives a ratio of 0.667 and a height of
                    // 1280.
                    double ratio = (double) dm.widthPixels / 1080.0;
                    int width = dm.widthPixels;
                    int height = (int) (1920 * ratio);

                    // Full screen width, height scaled to a 1080x1920 layout, centered
                    FrameLayout.LayoutParams wmParams = new FrameLayout.LayoutParams(width, height,
                            Gravity.CENTER);

                    mActivity.addContentView(mSurfaceView, wmParams);
                }
            }
        });
    }

    /**
     * Builds a new player each time the surface is created, with the same listeners and display.
     * This lets the video restart after OnPause has released the old player.
     */
    private void openVideo() {
        if(mSurfaceHolder == null){
            return;
        }

        String openVideoPathFile = this.url;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setDisplay(mSurfaceHolder);

        try {
            // The url is a path inside the app's assets, not a network address. On failure url is
            // cleared and an AssertionError is thrown. Because that is an Error, handlers that
            // catch Exception do not stop it.
            AssetFileDescriptor afd = mActivity.getAssets().openFd(openVideoPathFile);
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            // MediaPlayer lets the caller close the descriptor as soon as setDataSource returns.
            afd.close();
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            url = "";
            System.out.println(openVideoPathFile + " FileOpen exception!!!");
            throw new AssertionError(
                    openVideoPathFile + " FileOpen exception!!!");
        }
    }

    public String getUrl(){
        return this.url;
    }

    /**
     * Only the player is released here. The view stays attached, so a later surface creation
     * reopens url and seeks to the saved position.
     */
    public void OnPause(){
        if (mMediaPlayer != null) {
            curentPosition = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
