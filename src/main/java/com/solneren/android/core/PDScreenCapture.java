/*
 * Drives screen recording for the host activity on API 21 (Lollipop) and later. The constructor
 * builds a PDBWScreenRecorder sized to the real display. startRecordingWithAudio checks the
 * runtime permissions and launches the system screen-capture consent screen. onActivityResult
 * receives that answer, hands the MediaProjection to the recorder and starts it, and
 * onRequestPermissionsResult launches the consent screen instead when permissions are granted
 * later. An integer overlay state records progress across these callbacks, and
 * startRecordingWithAudio must run first because it sets the projection manager that both
 * callbacks use.
 */
package com.solneren.android.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

/**
 * Screen capture feature implementation for Android platform
 */
@TargetApi(21)
public class PDScreenCapture {
    /**
     * Capture overlay default state
     */
    public static final int CAPTURE_OVERLAY_STATE_CAPTURE_UNKNOWN = 0;
    /**
     * Request codes sent with permission requests and startActivityForResult so the callbacks can
     * tell their results apart. RECORDER_PERMISSION_REQUESTS goes with the recorder permission
     * check and dialog; the other two are matched in onActivityResult.
     */
    public static final int RECORDER_PERMISSION_REQUESTS = 1109;
    public static final int REQUEST_MEIZU_MEDIA_PERMISSION = 1120;
    public static final int REQUEST_OVERLAY_MEDIA_PROJECTION = 1010;
    public static final String GOLF_RECODER_FILEPATH = "/Golf/Recorder/Watch/Video";
    public static boolean isToastTextWin = false;
    /**
     * Debug
     **/
    private static final String TAG = "#PDScreenCapture";
    /**
     * Polling states; Polling only moves mPollingState from UNKNOWN or WAITING to POLLING.
     */
    private static int CAPTURE_POLLING_STATE_UNKNOWN = 0;
    private static int CAPTURE_POLLING_STATE_WAITING = 1;
    private static int CAPTURE_POLLING_STATE_POLLING = 2;
    public static boolean mIsRecording = false;
    public static boolean mIsResumeRecord = false;
    /**
     * Request code that onActivityResult maps to DISMISSED on RESULT_CANCELED and to SHOWN on
     * RESULT_OK.
     */
    private final int ACTIVITY_RESULTCODE = 777;
    private PDBWScreenRecorder mPDBWScreenRecorder;
    private MediaProjectionManager mMediaProjectionManager;
    private boolean mIsAvailable = false;
    private int mPollingState = CAPTURE_POLLING_STATE_UNKNOWN;
    /**
     * Values stored in mOverlayState. UNKNOWN shares the value 0 with the public
     * CAPTURE_OVERLAY_STATE_CAPTURE_UNKNOWN, so either constant sets the same state. PENDING marks
     * a consent or permission request in flight.
     */
    private final int CAPTURE_OVERLAY_STATE_UNKNOWN = 0;
    private final int CAPTURE_OVERLAY_STATE_CAPTURE_STARTED = 1;
    private final int CAPTURE_OVERLAY_STATE_CAPTURE_STOPPED = 2;
    private final int CAPTURE_OVERLAY_STATE_DISMISSED = 3;
    private final int CAPTURE_OVERLAY_STATE_SHOWN = 4;
    public final int CAPTURE_OVERLAY_STATE_PENDING = 5;
    private int mOverlayState = CAPTURE_OVERLAY_STATE_UNKNOWN;
    private PDMainActivity mActivity;
    private String recorderFileStr;
    private boolean couldBeDismissed = false;
    /**
     * Runtime permissions checked together before capture; index 3 is CAMERA, the one shown in the
     * Flyme dialog.
     */
    private String[] mRecorderPermission = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    public PDScreenCapture(PDMainActivity a) {
        mActivity = a; // Activity is needed

        // Below API 21 no recorder is created and mIsAvailable stays false, so IsAvailable returns
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mPDBWScreenRecorder == null) {
                DisplayMetrics metrics = new DisplayMetrics();
                // getRealMetrics gives the full display size including the system bars, and the
                // recorder is built from that size.
                mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                mPDBWScreenRecorder = new PDBWScreenRecorder(mActivity, metrics);
            }
            mIsAvailable = true;
        }
    }

    public PDBWScreenRecorder getPDBWScreenRecorder() {
        return mPDBWScreenRecorder;

    }

    public void onResume() {
        if (mOverlayState == CAPTURE_OVERLAY_STATE_PENDING) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            }
        }
    }

    public boolean IsAvailable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        return mIsAvailable;
    }

    /**
     * Starts only when the recorder reports itself available and not already recording, so a
     * second call during a recording does nothing.
     */
    public void startRecording() {
        if (mPDBWScreenRecorder.isAvailable() && !mPDBWScreenRecorder.isRecordering()) {
            mPDBWScreenRecorder.onStartRecorder();
        }
    }

    public void startRecordingWithAudio() {
        // Kept in a field because onActivityResult and onRequestPermissionsResult use it to get
        // the projection and to relaunch the consent intent.
        mMediaProjectionManager = (MediaProjectionManager) mActivity.getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // When CheckPermission returns true, the consent screen is launched at once and its answer
        // arrives in onActivityResult under REQUEST_OVERLAY_MEDIA_PROJECTION.
        if (mActivity.getPermissions().CheckPermission(mRecorderPermission, PDScreenCapture.RECORDER_PERMISSION_REQUESTS)) {
            couldBeDismissed = false;
            setOverlayState(CAPTURE_OVERLAY_STATE_PENDING);
            Intent permissionIntent = mMediaProjectionManager.createScreenCaptureIntent();
            try {
                mActivity.startActivityForResult(permissionIntent, REQUEST_OVERLAY_MEDIA_PROJECTION);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            // continue intent in onActivityResult

        } else if (mActivity.getPermissions().isFlyme()) {
            // On Flyme the state returns to 0 and only the camera permission dialog is shown; no
            // consent screen is launched from here.
            setOverlayState(PDScreenCapture.CAPTURE_OVERLAY_STATE_CAPTURE_UNKNOWN);
            mActivity.getPermissions().ShowPermissionDialog(mRecorderPermission[3], RECORDER_PERMISSION_REQUESTS);
        } else {
            // Stays pending with no consent screen; onRequestPermissionsResult launches it once
            // every requested permission is granted.
            setOverlayState(CAPTURE_OVERLAY_STATE_PENDING);
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_RESULTCODE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                setOverlayState(CAPTURE_OVERLAY_STATE_DISMISSED);
            }
            if (resultCode == Activity.RESULT_OK) {
                setOverlayState(CAPTURE_OVERLAY_STATE_SHOWN);
            }
        } else if (requestCode == REQUEST_OVERLAY_MEDIA_PROJECTION) {

            // getMediaProjection returns null unless resultCode is RESULT_OK, so a refused consent
            // leaves the recorder untouched and nothing starts.
            MediaProjection mediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
            if (mediaProjection != null) {
                int orientation = mActivity.getResources().getConfiguration().orientation;
                // The recorder gets the current orientation and then the projection. Recording
                // starts only if storage, audio and camera permissions are all held.
                mPDBWScreenRecorder.setRecorderConfigs(orientation);
                mPDBWScreenRecorder.setMediaProjection(mediaProjection);
                PDPermissions permissions = mActivity.getPermissions();
                if (permissions.hasPermission(permissions.PDPERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)
                        && permissions.hasPermission(permissions.PDPERMISSIONS_REQUEST_RECORD_AUDIO)
                        && permissions.hasPermission(permissions.PDPERMISSIONS_REQUEST_CAMERA)) {
                    mActivity.getScreenCapture().startRecording();
                }
            }

        } else if (requestCode == REQUEST_MEIZU_MEDIA_PERMISSION) {
            // Reads a permission name and a request code stored under the package name in shared
            // preferences, defaulting to an empty string and 0. The single stored string becomes a
            // one-element array for requestPermissions.
            SharedPreferences preferences = mActivity.getSharedPreferences(mActivity.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
            String permnissionsArr = preferences.getString("permissarr", "");
            int permCode = preferences.getInt("perm_code", 0);
            String[] perm = {permnissionsArr};
            ActivityCompat.requestPermissions(mActivity, perm, permCode);
        }
    }

    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        //
        // Received permission result for MEDIA_RECORDER.
        //
        if (grantResults.length > 0) {
            // Counts granted entries. For example, four permissions with three granted gives 3,
            // which differs from 4, so no consent screen is launched. An empty grantResults skips
            // the whole check.
            int grantedPermission = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedPermission++;
                }
            }
            if (grantedPermission == permissions.length) {
                // The manager is null until startRecordingWithAudio has run, and then nothing is
                // launched.
                if (mMediaProjectionManager != null) {
                    setOverlayState(CAPTURE_OVERLAY_STATE_PENDING);
                    Intent permissionIntent = mMediaProjectionManager.createScreenCaptureIntent();
                    mActivity.startActivityForResult(permissionIntent, REQUEST_OVERLAY_MEDIA_PROJECTION);
                }
            }
        }
    }

    public void showVideoOverlay(final View v) {
    }


    /**
     * Acts only on an active recording; after stopping, it passes GOLF_RECODER_FILEPATH to the
     * native RefreshVideoFile call.
     */
    public void stopRecording() {
        if (mPDBWScreenRecorder.isAvailable() && mPDBWScreenRecorder.isRecordering()) {
            mPDBWScreenRecorder.onStopRecorder();
            mActivity.getNativeMethods().RefreshVideoFile(GOLF_RECODER_FILEPATH);
        }
    }

    public boolean isResumeRecorder() {
        return mIsResumeRecord;
    }

    public boolean isRecording() {
        return mPDBWScreenRecorder.isRecordering();
    }

    /**
     * Follows the same recorder as isRecording.
     */
    public boolean isRecordingWithAudio() {
        return mPDBWScreenRecorder.isRecordering();
    }

    public boolean hasRecording() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        return true;
    }

    public void setOverlayState(int state) {
        // Each state change is logged by name through logOverlayState.
        mOverlayState = state;
        logOverlayState("setOverlayState");
    }

    public int getState() {
        return mOverlayState;
    }

    public void showView() {

    }

    public void showWatchView() {

    }


    /**
     * Maps the current state to its constant name for the debug log; values outside 0 to 5 print
     * as Unknown with the raw number.
     */
    private void logOverlayState(String message) {
        switch (mOverlayState) {
            case CAPTURE_OVERLAY_STATE_UNKNOWN:
                Log.d(TAG, message + " CAPTURE_OVERLAY_STATE_UNKNOWN");
                break;
            case CAPTURE_OVERLAY_STATE_CAPTURE_STARTED:
                Log.d(TAG, message + " CAPTURE_OVERLAY_STATE_CAPTURE_STARTED");
                break;
            case CAPTURE_OVERLAY_STATE_CAPTURE_STOPPED:
                Log.d(TAG, message + " CAPTURE_OVERLAY_STATE_CAPTURE_STOPPED");
                break;
            case CAPTURE_OVERLAY_STATE_DISMISSED:
                Log.d(TAG, message + " CAPTURE_OVERLAY_STATE_DISMISSED");
                break;
            case CAPTURE_OVERLAY_STATE_SHOWN:
                Log.d(TAG, message + " CAPTURE_OVERLAY_STATE_SHOWN");
                break;
            case CAPTURE_OVERLAY_STATE_PENDING:
                Log.d(TAG, message + " CAPTURE_OVERLAY_STATE_PENDING");
                break;
            default:
                Log.d(TAG, message + " Unknown:" + mOverlayState);
        }
    }

    /**
     * Last state seen by getOverlayState in debug builds; -1 matches none of the defined states.
     */
    private int mOverlayStateLast = -1;

    public int getOverlayState() {
        // Reading the state also advances the polling state.
        Polling();
        if (PDMainActivity.DEBUG && mOverlayStateLast != mOverlayState) {
            mOverlayStateLast = mOverlayState;
        }
        // a pending capture is reported as stopped
        if (mOverlayState == CAPTURE_OVERLAY_STATE_PENDING) {
            return CAPTURE_OVERLAY_STATE_CAPTURE_STOPPED;
        }
        return mOverlayState;
    }

    public void Polling() {
        // Once POLLING is reached, the state is left as it is.
        if (mPollingState == CAPTURE_POLLING_STATE_WAITING || mPollingState == CAPTURE_POLLING_STATE_UNKNOWN) {
            mPollingState = CAPTURE_POLLING_STATE_POLLING;
        }
    }


}
