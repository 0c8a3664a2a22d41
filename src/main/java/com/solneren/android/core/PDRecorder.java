/*
 * Records a short video of a SurfaceView into video.mp4 under the DCIM folder on external storage.
 * The constructor sets up the MediaRecorder in init, prepares it, then posts start at 15 s and
 * stop at 17 s on a Handler bound to the calling thread's looper. stop also releases the recorder,
 * so one instance records only once. The SurfaceHolder callbacks do nothing.
 */
package com.solneren.android.core;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;

public class PDRecorder implements SurfaceHolder.Callback  {
	private final String TAG = "#PDRecorder";
	private SurfaceHolder holder;
    private MediaRecorder recorder;
    private SurfaceView surface;
    private PDMainActivity mActivity;
    // Set once prepare succeeds; the scheduled start and stop do nothing without it.
    private boolean prepared = false;
	
	/**
	 * Requires API 23 because init calls setInputSurface.
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	PDRecorder(PDMainActivity auxActivity, SurfaceView auxSurface)
	{
		mActivity = auxActivity;
		recorder = new MediaRecorder();
		surface = auxSurface;
		holder = surface.getHolder();
		holder.addCallback(this);
		init();
		prepare();

		final Handler mHandler = new Handler();

		// Record from 15s to 17s after creation
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start();
			}
		}, 15000);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stop();
			}
		}, 17000);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
	private void start()
	{
		if (prepared) recorder.start();
	}
	
	private void stop()
	{
		if (prepared) recorder.stop();
		// The recorder is released even when prepare failed, so it cannot be used again
		// afterwards.
		recorder.release();
	}
	
	@RequiresApi(api = Build.VERSION_CODES.M)
	private void init()
	{
        // Sources must be set before the profile and the output file; MediaRecorder throws
        // IllegalStateException if this order is broken.
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);

        recorder.setInputSurface(surface.getHolder().getSurface());

        // The high-quality camcorder profile supplies the output format, codecs and bitrates.
        CamcorderProfile profile =  CamcorderProfile
                .get(CamcorderProfile.QUALITY_HIGH);
        recorder.setProfile(profile);
        recorder.setOutputFile(Environment.getExternalStorageDirectory()+ File.separator  +Environment.DIRECTORY_DCIM+ File.separator + "/video.mp4");
        // Caps of 50,000 ms and 5,000,000 bytes; the scheduled 2 s recording stays well under the
        // time cap.
        recorder.setMaxDuration(50000);
        recorder.setMaxFileSize(5000000L);
	}
	
	private void prepare()
	{
        recorder.setPreviewDisplay(holder.getSurface());
        try {
			// If either exception is thrown, prepared stays false, so start and stop skip their
			// recorder calls.
			recorder.prepare();
			prepared = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
