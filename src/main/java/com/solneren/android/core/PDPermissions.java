/*
 * Runs runtime permission requests for the main activity through a small state machine, and also
 * checks or requests groups of permissions, probing the microphone and camera directly on API
 * 21–22. Integer codes map to platform permission strings through getPermissionString and are also
 * the request codes given to ActivityCompat.requestPermissions. requestPermission sets state
 * Request, and a refusal reported to onRequestPermissionsResult may open a rationale dialog whose
 * button calls requestPermissionAgain. A second refusal goes through Denied back to None, and
 * stallGame() is true whenever state is not None. ShowPermissionDialog is a separate prompt that
 * opens a vendor settings screen and saves its arguments to preferences.
 */
package com.solneren.android.core;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PDPermissions
{
    /**
     * Each code is also the index into rationaleMessage and the requestCode sent to the platform,
     * so a result's requestCode maps straight back to a code here.
     */
    public final int PDPERMISSIONS_REQUEST_CONTACTS              = 0;
    public final int PDPERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    public final int PDPERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE= 2;
    public final int PDPERMISSIONS_REQUEST_CAMERA                = 3;
    /**
     * Value 4 is unused; rationaleMessage has a slot for each code up to RECORD_AUDIO (5).
     */
    public final int PDPERMISSIONS_REQUEST_RECORD_AUDIO          = 5;
    /**
     * Return values of statePermission(). BLOCKED_OR_NEVER_ASKED covers both a permission never
     * requested and one refused with "don't ask again", which shouldShowRequestPermissionRationale
     * does not tell apart.
     */
    public static final int DENIED = 2;
    public static final int GRANTED= 1;
    public static final int BLOCKED_OR_NEVER_ASKED= 0;

    private final String TAG = "#PDPERMISSION";
    private boolean isOk = false;

    /**
     * Current step of a request, with None meaning idle; onRequestPermissionsResult branches on it
     * to tell a first refusal from a second.
     */
    private ePermissionsState state = ePermissionsState.None;
    String[] rationaleMessage = new String[6];
    String rationaleOk = "Ok";

    private PDMainActivity mActivity;

    PDPermissions(PDMainActivity activity)
    {
        mActivity = activity;
    }
    enum ePermissionsState
    {
        None,
        Start,
        Request,
        Rationale,
        RequestAgain,
        Denied
    }

    void changeState(ePermissionsState aValue)
    {
        state = aValue;
    }

    /**
     * permLocal must be 0–5 or the array store throws ArrayIndexOutOfBoundsException. The ok label
     * is a single value shared by every code, so the last call wins.
     */
    public void setPermissionRationale(int permLocal, String message, String ok)
    {
        rationaleMessage[permLocal] = message;
        rationaleOk = ok;
    }


    String getRationalMessage(int permLocal)
    {
        //if no rational has been set, default to one that ships with the game
        if (rationaleMessage[permLocal]!=null)
        {
            return rationaleMessage[permLocal];
        }
        else
        {
            // Built-in fallback for codes 0–3; codes 4 and 5 (RECORD_AUDIO) have no built-in text
            // and get an empty string.
            switch (permLocal)
            {
                case PDPERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                    return "Golf Clash needs the READ_STORAGE_PERMISSION to read from it's Data Expansion Obb file";
                case PDPERMISSIONS_REQUEST_CONTACTS:
                    return "Golf Clash needs the CONTACTS permission";
                case PDPERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                    return "Golf Clash needs the READ_STORAGE_PERMISSION to read from it's Data Expansion Obb file";
                case PDPERMISSIONS_REQUEST_CAMERA:
                    return "Golf Clash needs to access the camera to read QA barcodes";
                default:
                    return "";
            }
        }
    }


    /**
     * Stays true from a request until its result returns state to None, including while the
     * rationale dialog is on screen.
     */
    public boolean stallGame()
    {
        return (state != ePermissionsState.None);
    }

    //get textual string for each define permission
    String getPermissionString(int aPermission)
    {
        // Code 4 and any unknown code give an empty string instead of a permission name.
        switch(aPermission)
        {

            case PDPERMISSIONS_REQUEST_CONTACTS:
                return Manifest.permission.GET_ACCOUNTS;
            case PDPERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                return Manifest.permission.READ_EXTERNAL_STORAGE;
            case PDPERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            case PDPERMISSIONS_REQUEST_CAMERA:
                return Manifest.permission.CAMERA;
            case PDPERMISSIONS_REQUEST_RECORD_AUDIO:
                return Manifest.permission.RECORD_AUDIO;

            default:
                return "";
        }
    }

    //Q: does this permission require the showing of a rationale card.
    //A: if yes, because the user has previously rejected the permission without checking "Don't ask again".
    public boolean needsRationale(int aPermission)
    {
        String permission = getPermissionString(aPermission);
        return ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
    }

    //func wrapper of API checks
    public boolean hasPermission(int aPermission)
    {
        // Below API 23 permissions are granted at install time, so the method returns true without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            String permission = getPermissionString(aPermission);
            // Check whether the permission is currently granted
            if (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return true;
        }
    }

    /**
     * Unlike hasPermission, there is no API-level branch. Example: a granted permission gives
     * GRANTED (1), one refused once without "don't ask again" gives DENIED (2), and one never
     * asked or blocked gives BLOCKED_OR_NEVER_ASKED (0).
     */
    public int statePermission(int aPermission)
    {
        if (ContextCompat.checkSelfPermission(mActivity, getPermissionString(aPermission)) == PackageManager.PERMISSION_GRANTED)
            return GRANTED;
        else
        if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                getPermissionString(aPermission)))
        {
            return DENIED;
        } else return BLOCKED_OR_NEVER_ASKED;
    }

    //to be called from onRequestPermissionsResult when  a permission is denied and could be nicely asked again.
    public void showRationale(final int permLocal)
    {
        // State is set before the dialog shows, so stallGame() stays true while the rationale is
        // visible.
        changeState(ePermissionsState.Rationale);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
        alertDialogBuilder
                .setMessage(getRationalMessage(permLocal))
                .setPositiveButton(rationaleOk, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        // Re-requesting in state RequestAgain makes a second refusal end the flow
                        // instead of showing the rationale again.
                        requestPermissionAgain(permLocal);
                    }
                })
                .create();

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    //Request a permission and handles if it is the first time for that request.
    public void requestPermission(final int aPermission)
    {
        String permission = getPermissionString(aPermission);

        changeState(ePermissionsState.Request);
        // Requests one permission; the same code comes back as requestCode in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(mActivity, new String[]{permission}, aPermission);
    }

    public void requestPermissionAgain(final int aPermission)
    {
        String permission = getPermissionString(aPermission);

        changeState(ePermissionsState.RequestAgain);
        ActivityCompat.requestPermissions(mActivity, new String[]{permission}, aPermission);
    }


    /**
     * Only grantResults[0] is read, which matches the single permission asked for by
     * requestPermission and requestPermissionAgain. Trace: a refusal in Request with a rationale
     * allowed opens the rationale; its button moves to RequestAgain; a second refusal passes
     * through Denied and onDenied to None. A refusal in Request with no rationale allowed goes
     * straight to onDenied and None. A refusal in any other state leaves state unchanged.
     */
    public void onRequestPermissionsResult(int requestCode, java.lang.String permissions[], int[] grantResults)
    {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            changeState(ePermissionsState.None);
            onGranted(requestCode);

        } else if (state == ePermissionsState.Request)
        {
            if (needsRationale(requestCode))
            {
                mActivity.getPermissions().showRationale(requestCode);
            } else
            {
                onDenied(requestCode);
                changeState(ePermissionsState.None);
            }
        } else
        {
            if (state == ePermissionsState.RequestAgain)
            {
                changeState(ePermissionsState.Denied);
                onDenied(requestCode);
                changeState(ePermissionsState.None);
            }
        }
    }

    private void onDenied(int requestCode)
    {
    }

    private void onGranted(int requestCode)
    {
    }


    /**
     * 权限检测：申请尚未授予的权限，全部已授予时返回 true
     */
    public boolean CheckPermission(String[] permissions, int requestcode){
        // On API 23+ only the entries not yet granted are requested, in one call under
        // requestcode. The result is true only when none were missing, so false means a request is
        // pending, not that it was refused. An empty array gives true. Below API 21 the method
        // returns false without checking anything.
        boolean requestStatus = false;
        List<String> needRequestPermissionList = new ArrayList<String>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < permissions.length; i++) {

                if (ContextCompat.checkSelfPermission(mActivity,
                        permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    needRequestPermissionList.add(permissions[i]);
                }
            }

            if (!needRequestPermissionList.isEmpty()) {//如果有权限没通过
                String[] array = needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]);
                ActivityCompat.requestPermissions(mActivity, array, requestcode);
            } else {//权限全部通过
                requestStatus = true;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //api 21 进行音讯和相机权限检测
            int resultAudio = checkAudioPermission(mActivity) ? 0 : -1;
            if (resultAudio != 0) {
                needRequestPermissionList.add(Manifest.permission.RECORD_AUDIO);
            }

            int resultCamera = checkCameraPermission(mActivity) ? 0 : -1;
            if (resultCamera != 0) {
                needRequestPermissionList.add(Manifest.permission.CAMERA);
            }

            if (!needRequestPermissionList.isEmpty()) {//如果有权限没通过
                String[] array = needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]);
                // When the brand check matches, the missing permissions are not requested, and
                // false is returned with no request pending.
                if(!isFlyme()){//!isFlyme() 即 魅族上不弹出框申请权限
                    ActivityCompat.requestPermissions(mActivity, array, requestcode);
                }

            } else {//权限全部通过
                requestStatus = true;
            }
        }
        return requestStatus;
    }

    public boolean isFlyme(){
        // Compares Build.BRAND, lowercased, with one fixed brand name.
        return TextUtils.equals(Build.BRAND.toLowerCase(), "meizu");
    }
    /**
     * 检查是否获得录音权限
     * @param activity
     * @return true:已获得权限
     *          false:未获得权限
     */
    private boolean checkAudioPermission(PDMainActivity activity) {
        // Opens a 44.1 kHz stereo 16-bit microphone recorder, and a failed construction means
        // false. After the start attempt, a state other than RECORDING or STOPPED gives false and
        // STOPPED gives true. RECORDING leads to a 1024-byte read that must return at least one
        // byte for the result to be true.
        boolean ret = true;
        int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord mAudioRecord = null;
        try {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                    AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize);
        } catch (Exception e) {
            e.printStackTrace();
            ret=false;
            return ret;
        }

        try {
            // An IllegalStateException here is logged and swallowed; the recording state checked
            // next decides the result.
            mAudioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING &&
                mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
            ret = false;
        } else if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED){
            /**
             * android 6.0 以下录音权限始终都能录音成功，以下测试录音权限用
             * */
            ret = true;
        } else {/**android 6.0 默认录音权限未拿到，但是通过下面测试，已能判断出**/
                byte[] buffer = new byte[1024];
                // A count of zero or less, including ERROR_INVALID_OPERATION, means no audio
                // arrived, so the microphone is reported as not usable.
                int bufferReadResult = mAudioRecord.read(buffer, 0, 1024);
            if (bufferReadResult == AudioRecord.ERROR_INVALID_OPERATION ||
                    bufferReadResult <= 0) {
                ret = false;
            } else {
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
                ret = true;
            }
        }

        // Released on every path that built it; the success path above has done so already.
        if (mAudioRecord != null) mAudioRecord.release();
        return ret;
    }

    /**
     * Opens the default camera and writes its parameters back; any exception counts as not usable.
     * With no back-facing camera Camera.open() returns null, and the next call throws, which also
     * gives false. The camera is released whenever it was opened.
     */
    public boolean checkCameraPermission(PDMainActivity activity) {
        boolean isRightful = true;
        Camera camera = null;
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
        } catch (Exception e) {
            isRightful = false;
        }
        if (camera != null)
            camera.release();
        return isRightful;
    }

    /**
     * Settings prompt that sends the user to the Meizu security page for this package; the
     * arguments are stored in preferences for use when the activity returns with
     * PDScreenCapture.REQUEST_MEIZU_MEDIA_PERMISSION.
     */
    public void ShowPermissionDialog(final String permissionarr,final int perm_code){
        // Posted to the UI thread so callers on any thread can use it; because the dialog is not
        // cancelable, only its two buttons close it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dialog sending the user to the permission settings page
                AlertDialog.Builder permission_dialog = new AlertDialog.Builder(mActivity);
                permission_dialog.setTitle("权限授权");
                permission_dialog.setMessage("需要录像权限才能正常工作，请到应用设置页面更改应用授权为允许");
                permission_dialog.setCancelable(false);

                permission_dialog.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                //魅族权限管理跳转到指定APP页面。
                                Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.putExtra("packageName", mActivity.getPackageName());
                                try {
                                    // commit() writes synchronously, so the values are stored
                                    // before startActivityForResult. If no activity handles the
                                    // intent, the thrown exception is caught and logged, and
                                    // nothing is launched.
                                    SharedPreferences sharedPreferences = mActivity.getSharedPreferences(mActivity.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("permissarr", permissionarr);
                                    editor.putInt("perm_code", perm_code);
                                    editor.commit();

                                    mActivity.startActivityForResult(intent, PDScreenCapture.REQUEST_MEIZU_MEDIA_PERMISSION);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                permission_dialog.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                PDScreenCapture screencapture = mActivity.getScreenCapture();
                                // Cancelling sets the screen-capture overlay to PENDING.
                                screencapture.setOverlayState(screencapture.CAPTURE_OVERLAY_STATE_PENDING);
                            }
                        });
                permission_dialog.create();
                permission_dialog.show();
            }
        });
    }
}
