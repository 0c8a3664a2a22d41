/*
 * Records the screen and the microphone into MP4 files by sending a MediaProjection virtual
 * display into a MediaRecorder surface. The caller first supplies display metrics and a
 * projection. startRecorder then builds and prepares a recorder writing to a timestamped file,
 * mirrors the screen into it and starts it; pause and resume need API 24. finishRecorder runs
 * either from the caller or from the recorder's info callback; it stops everything and, unless
 * setup failed, rewrites the segment list into a new video-only file using mp4parser. Failures are
 * not thrown; they are recorded in isRecException.
 */
package com.solneren.android.core;

import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PDSystemRecoder {
    private static String TAG = "PDSystemRecoder";
    private MediaProjection mMediaProjection;
    private MediaRecorder mMediaRecorder;
    private VirtualDisplay mVirtualDisplay;
    private boolean isPause = false;
    private boolean isRecordering = false;

    /**
     * The default capture size is 720x1280. setRecoderConfigs replaces it with the real metrics,
     * and initRecoderConfigs resets it to 720p on screens of 320 dpi or more.
     */
    private int mWidth = 720;
    private int mHeight = 1280;
    private int mDpi = 0;
    private int orientation = 0;
    private String mCurrentVideoFilePath;
    private String mSaveMediaFilePath;
    /**
     * Set when prepare, start or creating the virtual display fails; finishRecorder then deletes
     * the segment instead of merging it, and clears the flag.
     */
    private boolean isRecException = false;

    /**
     * Paths of the recorded segments: each initRecoderConfigs call adds one, and finishRecorder or
     * Release empties the list.
     */
    private List<String> mMediaPathList = new ArrayList();
    private PDMainActivity mMainActivity;

    public PDSystemRecoder(PDMainActivity mainActivity) {
        this.mMainActivity = mainActivity;
    }

    public void setRecoderConfigs(DisplayMetrics metrics, int orientation) {
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;
        mDpi = metrics.densityDpi;
        this.orientation = orientation;
    }

    public void setMediaProjection(MediaProjection projection) {
        mMediaProjection = projection;
    }

    /**
     * Builds a new recorder on every call. MediaRecorder needs its sources first, then the output
     * format, then the output file and encoders, then prepare, and the calls below follow that
     * order.
     */
    public void initRecoderConfigs() {
        try {
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setOnInfoListener(new OnRecordInfoListener());
            mMediaRecorder.setOnErrorListener(new OnRecordErrorListener());
            // On screens of 320 dpi or more, the capture size is fixed at 720x1280 in portrait or
            // 1280x720 in landscape, whatever the real metrics are; mDpi still keeps the real
            // density.
            if (mDpi >= 320) {
                if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    mWidth = 720;
                } else {
                    mWidth = 1280;
                }
                if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    mHeight = 1280;
                } else {
                    mHeight = 720;
                }
            }
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // Each segment is named by the current time in milliseconds and stored in the recorder
            // directory.
            mCurrentVideoFilePath = PDFileSystem.getVideoFilePath(PDScreenCapture.GOLF_RECODER_FILEPATH) + "/" + System.currentTimeMillis() + ".mp4";
            mMediaRecorder.setOutputFile(mCurrentVideoFilePath);

            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            mMediaRecorder.setAudioSamplingRate(44100);
            mMediaRecorder.setAudioEncodingBitRate(9600);
            // Besides the 60-second cap, video is encoded at 4,096,000 bit/s and 25 frames per
            // second.
            mMediaRecorder.setMaxDuration(60000);//60S
            mMediaRecorder.setVideoEncodingBitRate(4096 * 1000);
            mMediaRecorder.setVideoSize(mWidth, mHeight);
            mMediaRecorder.setVideoFrameRate(25);
            try {
                // The path is added before prepare, so a failed prepare still leaves it in the
                // list for finishRecorder to delete.
                mMediaPathList.add(mCurrentVideoFilePath);
                mMediaRecorder.prepare();
            } catch (IOException e) {
                isRecException = true;
                e.printStackTrace();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    class OnRecordInfoListener implements MediaRecorder.OnInfoListener {

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            // Any info event, including reaching the maximum duration, ends the recording and
            // starts the merge.
            finishRecorder();
        }

    }

    class OnRecordErrorListener implements MediaRecorder.OnErrorListener {

        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
        }
    }

    public String getLastVideoFile() {
        return mSaveMediaFilePath;
    }

    public boolean isRecorderVideo() {
        return isRecordering;
    }

    public void finishRecorder() {
        // Does nothing unless a recording is active on API 21 or later. The projection is stopped
        // here too, so the next startRecorder needs setMediaProjection to supply a projection that
        // is still running.
        if (isRecordering && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isRecordering = false;
            isPause = false;
            stopMedia();
            if (mVirtualDisplay != null) mVirtualDisplay.release();
            mMediaProjection.stop();
            try {
                // On success the segments are merged into a new timestamped file and the segments
                // are deleted by appendMp4List; on failure only the first segment is deleted, and
                // there is no last video file.
                if (!isRecException) {
                    mSaveMediaFilePath = PDFileSystem.getVideoFilePath(PDScreenCapture.GOLF_RECODER_FILEPATH) + "/" + System.currentTimeMillis() + ".mp4";
                    appendMp4List(mMediaPathList, mSaveMediaFilePath);
                    PDScreenCapture.isToastTextWin = true;
                } else {
                    if (!mMediaPathList.isEmpty()) {
                        mMainActivity.getNativeMethods().JAVA_DeleteFile(mMediaPathList.get(0));
                    }
                    isRecException = false;
                }
                if (!mMediaPathList.isEmpty()) {
                    mMediaPathList.clear();
                }
            } catch (Exception e) {
                // If merging throws, the outcome matches the failure branch: the first segment is
                // deleted and no last video file is kept.
                if (!mMediaPathList.isEmpty()) {
                    mMainActivity.getNativeMethods().JAVA_DeleteFile(mMediaPathList.get(0));
                }
                mMediaPathList.clear();
                mSaveMediaFilePath = null;
                isRecException = false;
            }

        }
    }

    /**
     * isRecordering is set even when startMedia recorded an exception, so finishRecorder still
     * runs and takes the failure path.
     */
    public void startRecorder() {
        if (!isRecordering && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startMedia();
            isRecordering = true;
        }
    }

    public void resumeRecorder() {
        // Pause and resume exist only from API 24; on older devices both calls do nothing and
        // recording continues.
        if (isRecordering && isPause && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isRecordering = true;
            isPause = false;
            try {
                mMediaRecorder.resume();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void pauseRecorder() {
        if (isRecordering && !isPause && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isPause = true;
            try {
                mMediaRecorder.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * stop throws a RuntimeException when no valid data was recorded. Catching it lets reset still
     * return the recorder to its initial state.
     */
    private void stopMedia() {
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        mMediaRecorder.reset();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startMedia() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The order matters: the recorder must be prepared before its input surface is handed
            // to the virtual display, and start comes once the display is mirroring into that
            // surface.
            initRecoderConfigs();
            createVirtualDisplay();
            try {
                mMediaRecorder.start();
            } catch (IllegalStateException e) {
                isRecException = true;
                e.printStackTrace();
            } catch (Exception e) {
                isRecException = true;
                e.printStackTrace();
            }
        }
    }

    private void createVirtualDisplay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // The virtual display renders at the capture size and the real density into the
                // recorder's input surface; the AUTO_MIRROR flag makes it show the main screen's
                // content.
                mVirtualDisplay = mMediaProjection.createVirtualDisplay("MainScreen", mWidth, mHeight, mDpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null, null);
            } catch (Exception e) {
                isRecException = true;
            }

        }
    }

    /**
     * Frees the display, the recorder and the projection, and drops the segment paths. Unlike
     * finishRecorder, it neither calls stop nor merges.
     */
    public void Release() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            if (mMediaProjection != null) {
                mMediaProjection.stop();
                mMediaProjection = null;
            }
            if (!mMediaPathList.isEmpty()) {
                mMediaPathList.clear();
            }
        }
    }

    /**
     * Loads each path as an mp4parser Movie, collects the tracks whose handler is "vide", joins
     * them end to end with AppendTrack and writes the result to videoPath. Other tracks, such as
     * audio, are dropped, and with no video tracks an empty movie is written. The inputs are
     * deleted only after the write; an IOException thrown earlier leaves them in place.
     */
    public void appendMp4List(List<String> mp4PathList, String videoPath) throws IOException {
        Movie[] inMovies = new Movie[mp4PathList.size()];
        int index = 0;
        for (String mMp4Path : mp4PathList) {
            Movie movie = MovieCreator.build(mMp4Path);
            inMovies[index] = movie;
            index++;
        }
        List<Track> videoTracks = new LinkedList<Track>();
        for (Movie movie1 : inMovies) {
            for (Track track : movie1.getTracks()) {
                if ("vide".equals(track.getHandler())) {
                    videoTracks.add(track);
                }
            }
        }
        Movie result = new Movie();
        if (videoTracks.isEmpty() == false) {
            result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
        }
        Container container = new DefaultMp4Builder().build(result);
        FileChannel fc = new RandomAccessFile(String.format(videoPath), "rw").getChannel();
        container.writeContainer(fc);

        fc.close();
        for (String mMp4Path : mp4PathList) {
            File mFile = new File(mMp4Path);
            mFile.delete();
        }
        videoTracks.clear();
    }

}
