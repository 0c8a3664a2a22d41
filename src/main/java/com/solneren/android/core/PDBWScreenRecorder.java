/*
 * A thin wrapper over PDSystemRecoder in which each method forwards to one recorder call. It keeps
 * the DisplayMetrics given at construction and passes them to the recorder with the orientation in
 * setRecorderConfigs.
 */
package com.solneren.android.core;

import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.DisplayMetrics;

public class PDBWScreenRecorder {
    private PDSystemRecoder mPDSystemRecorder;
    private DisplayMetrics mDisplayMetrics;
    public PDBWScreenRecorder(PDMainActivity activity, DisplayMetrics metrics){
         this.mDisplayMetrics= metrics;
        mPDSystemRecorder = new PDSystemRecoder(activity);
    }

    public boolean isAvailable(){
        // Screen capture through MediaProjection exists only from API 21 (Lollipop) on, so the
        // check is against that level.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public boolean isRecordering(){
        return mPDSystemRecorder.isRecorderVideo();
    }

    public void setRecorderConfigs(int orientation){
        mPDSystemRecorder.setRecoderConfigs(this.mDisplayMetrics,orientation);
    }

    public void setMediaProjection(MediaProjection mp){
        mPDSystemRecorder.setMediaProjection(mp);
    }

    public void onStartRecorder(){
        mPDSystemRecorder.startRecorder();
    }

    public void onResumeRecorder(){
        mPDSystemRecorder.resumeRecorder();
    }

    public void onPauseRecorder(){
        mPDSystemRecorder.pauseRecorder();
    }

    public void onStopRecorder(){
        mPDSystemRecorder.finishRecorder();
    }

    public void onRelease(){
        mPDSystemRecorder.Release();
    }

    public String getLastVideoFile(){
        return mPDSystemRecorder.getLastVideoFile();
    }
}
