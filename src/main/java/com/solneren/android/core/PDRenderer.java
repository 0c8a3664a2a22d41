/*
 * Runs the GL render loop for the main activity and hands each frame, resize and surface creation
 * to the native layer. onDrawFrame does nothing while permissions stall the game. Otherwise it
 * sleeps to keep a minimum frame interval, reports the configuration, renders, and then carries
 * out any reboot the native side requested. onSurfaceChanged resizes and calls nativeInit on its
 * first run only. onSurfaceCreated calls nativeReInit for every surface after the first, as
 * tracked by the static SurfaceCreatedFlag.
 */
package com.solneren.android.core;

import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.view.Choreographer;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PDRenderer implements GLSurfaceView.Renderer, Choreographer.FrameCallback, SurfaceHolder.Callback
{
    private final static  String TAG = "#PDRenderer";

    private int mScreenSize;
    private int mOrientation;
    private int mRotation;
    public static boolean           SurfaceCreatedFlag = false;
    private PDMainActivity mActivity;
    private PDNativeMethods         mNative;
    private int 					mLastRotation = -1;
    
    public PDRenderer(PDMainActivity activity) {
        mNative = activity.getNativeMethods();
        Configuration config = activity.getResources().getConfiguration();
        // Keeps only the screen-size bits of screenLayout.
        mScreenSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        mOrientation = config.orientation;
        mRotation = 0;
        mActivity = activity;
        // startTime marks when the previous frame began its work; onDrawFrame measures the gap
        // from it.
        startTime = System.currentTimeMillis();
    }

    private long startTime;
    
    @Override
    public void onDrawFrame(GL10 gl) {
	    	if(!mActivity.getPermissions().stallGame())
	    	{
			int rotation = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
			
	    		if( mLastRotation != rotation )
	    	    	{
	    	    		mLastRotation = rotation;
	    	    	}

		long elapsedTime = System.currentTimeMillis() - startTime;

		int g_iMinFrameRate = mActivity.getNativeMethods().getMinFrameRate();

		// Throttle to one frame every g_iMinFrameRate 60Hz ticks
		if (g_iMinFrameRate >= 2)
		{
			// For example, a value of 3 gives 3 * 16.6666 = 49.9998, cast to 49 ms; if only 20 ms
			// have passed, the thread sleeps 29 ms. Values below 2 leave the frame rate
			// unthrottled.
			long waitTime = (long) (g_iMinFrameRate * 16.6666);

			if (elapsedTime < waitTime)
			{
				try {
					Thread.sleep(waitTime - elapsedTime);
				} catch (Exception ex) { };
			}
		}
		
		// startTime is reset before rendering, so the next gap includes this frame's render time
		// and frame starts stay at least waitTime apart.
		startTime = System.currentTimeMillis();

		  mNative.JNIConfigurationChanged(mScreenSize,mOrientation,mRotation);

		mNative.nativeRender();

		// The native side raises this flag; it is cleared before Reboot so the reboot runs only
		// once.
		if(mNative.RebootFlag)
		{
			mNative.RebootFlag = false;
			mActivity.getNativeMethods().Reboot(mActivity);
			}
	    	}
    }

    @Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}
	
    long frameTimeNanosLast = 0;
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

    	// The flag is static, so it outlives a renderer instance; every GL surface created after
    	// the first one in the process triggers nativeReInit.
    	if (!SurfaceCreatedFlag) {
			SurfaceCreatedFlag = true;
		} else {
			mNative.nativeReInit();
		}

		mActivity.setPersistents();	
    }

    private boolean     nativeInitFlag = false;
    
	@Override
	public void doFrame(long frameTimeNanos) {
		frameTimeNanosLast = frameTimeNanos;
		// Each Choreographer frame callback requests one render from the GLSurfaceView and records
		// its frame time.
		mActivity.getSurfaceView().requestRender();
	}
	
	public void ReloadRenderSurface()
	{
		
	}
	
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    	mNative.nativeResize(width, height);
    	
    	// nativeInit runs once per renderer, after the first nativeResize, so the native side
    	// already knows the surface size.
    	if(nativeInitFlag == false)
    	{
    		nativeInitFlag = true;
    		mNative.nativeInit();
    	}

	  mNative.JNIConfigurationChanged(mScreenSize,mOrientation,mRotation);
	    
    }
    
    public void CheckConfigurationData(){
	  mNative.JNIConfigurationChanged(mScreenSize,mOrientation,mRotation);
    }

}
