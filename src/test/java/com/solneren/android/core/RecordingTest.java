/*
 * Exercises screen recording through the native-method bridge: the permission and consent requests
 * before a recording, the MediaRecorder settings, and the ways a recording ends (its info event, a
 * stop on Lollipop, and a stop that merges segments and hands the result to the engine), plus the
 * MP4 merge helper and copying the share image. Consent comes as an intent carrying a proxy
 * IMediaProjection, and a compatibility delegate decides whether that projection demands a
 * callback before it makes a virtual display. Segment files are written with Mp4Files, so merges
 * act on real MP4 data.
 */
package com.solneren.android.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.compat.Compatibility;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class RecordingTest {
    private static final String[] RECORDER = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    private PDMainActivity activity;
    private PDNativeMethods n;

    /**
     * As on a phone for this app's target SDK (28), a projection needs no callback (a change
     * enabled only past target 33; Robolectric enables every change).
     */
    private static final Compatibility.BehaviorChangeDelegate TARGET_28 = new Compatibility.BehaviorChangeDelegate() {
        @Override
        public boolean isChangeEnabled(long changeId) {
            // Every other change stays enabled, as Robolectric has them by default.
            return changeId != 269849258L;
        }
    };

    @Before
    public void startGame() {
        // Set before the activity starts, so every recording in a test sees target-28 behaviour
        // unless the test clears it.
        Compatibility.setBehaviorChangeDelegate(TARGET_28);
        activity = Game.start();
        n = activity.getNativeMethods();
    }

    /** The consent screen's answer: an intent carrying a media projection, as the system gives. */
    private static Intent consent() {
        Binder binder = new Binder();
        // Each projection method answers with a default for its return type: the binder itself,
        // false, 0, or null.
        Object projection = Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) ->
                        method.getReturnType() == IBinder.class ? binder
                                : method.getReturnType() == boolean.class ? Boolean.FALSE
                                : method.getReturnType() == int.class ? 0 : null);
        // Attaching the proxy lets IMediaProjection.Stub.asInterface find it locally through
        // queryLocalInterface, so no binder transaction is made.
        binder.attachInterface((IInterface) projection, "android.media.projection.IMediaProjection");
        Intent data = new Intent();
        data.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return data;
    }

    private MediaRecorder recorder() {
        // Both fields are private and read by reflection by name; renaming either breaks this
        // helper.
        Object system = ReflectionHelpers.getField(activity.getScreenCapture().getPDBWScreenRecorder(), "mPDSystemRecorder");
        return ReflectionHelpers.getField(system, "mMediaRecorder");
    }

    @Test
    public void startingAsksForTheMissingPermissionsThenForConsent() {
        n.JAVA_ScreenCapture_StartRecordingWithAudio();
        // With none of the four permissions held, all are requested under one code, and the
        // overlay state reads 2 meanwhile.
        assertEquals(PDScreenCapture.RECORDER_PERMISSION_REQUESTS, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(RECORDER, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(2, n.JAVA_ScreenCapture_GetOverlayState());

        shadowOf(activity).grantPermissions(RECORDER);
        Game.answer(activity, PDScreenCapture.RECORDER_PERMISSION_REQUESTS, RECORDER,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        // Once all are granted, the consent screen is started for result.
        assertEquals(PDScreenCapture.REQUEST_OVERLAY_MEDIA_PROJECTION,
                shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // Starting again with the permissions held goes straight to consent.
        n.JAVA_ScreenCapture_StartRecordingWithAudio();
        assertEquals(PDScreenCapture.REQUEST_OVERLAY_MEDIA_PROJECTION,
                shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertEquals(1, n.JAVA_ScreenCapture_IsAvailable());
        assertTrue(activity.getScreenCapture().IsAvailable());
        assertEquals(1, n.JAVA_ScreenCapture_HasRecording());
    }

    @Test
    public void consentStartsARecordingThatItsInfoEventEnds() {
        shadowOf(activity).grantPermissions(RECORDER);
        n.JAVA_ScreenCapture_StartRecordingWithAudio();
        activity.onActivityResult(PDScreenCapture.REQUEST_OVERLAY_MEDIA_PROJECTION, Activity.RESULT_OK, consent());
        // Consent with RESULT_OK starts the recording at once, with audio.
        assertEquals(1, n.JAVA_ScreenCapture_IsRecording());
        assertEquals(1, n.JAVA_ScreenCapture_IsRecordingWithAudio());
        ShadowMediaRecorder shadow = shadowOf(recorder());
        // At xhdpi the video is 720 by 1280, and the recorder is capped at 60000 ms, one minute.
        assertEquals(720, shadow.getVideoWidth());
        assertEquals(1280, shadow.getVideoHeight());
        assertEquals(60000, shadow.getMaxDuration());

        // The max-duration info event alone ends the recording.
        shadow.getInfoListener().onInfo(recorder(), MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertEquals(0, n.JAVA_ScreenCapture_IsRecording());
        // This recorder wrote no segment, so the merge fails and there is no video.
        assertNull(activity.getScreenCapture().getPDBWScreenRecorder().getLastVideoFile());
    }

    @Test
    public void onLollipopAStopEndsTheRecording() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field set through reflection; the finally block restores it so
        // later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP);
        try {
            n.JAVA_ScreenCapture_StartRecordingWithAudio();
            activity.onActivityResult(PDScreenCapture.REQUEST_OVERLAY_MEDIA_PROJECTION, Activity.RESULT_OK, consent());
            assertEquals(1, n.JAVA_ScreenCapture_IsRecording());
            n.JAVA_ScreenCapture_StopRecording();
            // The stop completes on the main looper, so idle before checking.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, n.JAVA_ScreenCapture_IsRecording());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void stoppingMergesTheSegmentsHandsTheFileToTheEngineAndSaysSoOnce() throws Exception {
        shadowOf(activity).grantPermissions(RECORDER);
        n.JAVA_SetAndroidTranslation("video-recoder-finish", "Video saved");
        n.JAVA_ScreenCapture_StartRecordingWithAudio();
        activity.onActivityResult(PDScreenCapture.REQUEST_OVERLAY_MEDIA_PROJECTION, Activity.RESULT_OK, consent());
        String segment = shadowOf(recorder()).getOutputPath();
        // Writes a real three-sample MP4 with audio at the recorder's output path, so the stop has
        // a segment to merge.
        Mp4Files.write(new File(segment), 3, true);

        n.JAVA_ScreenCapture_StopRecording();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, n.JAVA_ScreenCapture_IsRecording());
        // The segment is deleted once merged.
        assertFalse(new File(segment).exists());
        String video = activity.getScreenCapture().getPDBWScreenRecorder().getLastVideoFile();
        // The engine gets the merged video path and the share image path, comma separated.
        assertEquals(video + ",/sdcard/Golf/Capture/Shot/profilepicdefault.png", Game.engine("BradaZaSetVideoShareInfo"));
        assertEquals(3, Mp4Files.samples(new File(video)));
        // The toast text is the translation set for video-recoder-finish.
        assertEquals("Video saved", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        n.JAVA_ScreenCapture_StopRecording();
        shadowOf(Looper.getMainLooper()).idle();
        // A stop with no recording running shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aFailedRecordingDeletesItsSegmentAndTheNextIsMergedAndHandedOn() throws Exception {
        shadowOf(activity).grantPermissions(RECORDER);
        n.JAVA_SetAndroidTranslation("video-recoder-finish", "Video saved");
        // The projection refuses the virtual display (it wants a callback, as past target 33).
        Compatibility.clearBehaviorChangeDelegate();
        n.JAVA_ScreenCapture_StartRecordingWithAudio();
        activity.onActivityResult(PDScreenCapture.REQUEST_OVERLAY_MEDIA_PROJECTION, Activity.RESULT_OK, consent());
        File segment = new File(shadowOf(recorder()).getOutputPath());
        // An empty file at the segment path, so its deletion can be checked.
        assertTrue(segment.createNewFile());
        n.JAVA_ScreenCapture_StopRecording();
        shadowOf(Looper.getMainLooper()).idle();
        // The failed recording's segment is deleted too.
        assertFalse(segment.exists());
        assertEquals(0, n.JAVA_ScreenCapture_IsRecording());

        Compatibility.setBehaviorChangeDelegate(TARGET_28);
        n.JAVA_ScreenCapture_StartRecordingWithAudio();
        activity.onActivityResult(PDScreenCapture.REQUEST_OVERLAY_MEDIA_PROJECTION, Activity.RESULT_OK, consent());
        File next = new File(shadowOf(recorder()).getOutputPath());
        Mp4Files.write(next, 2, true);
        n.JAVA_ScreenCapture_StopRecording();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(next.exists());
        String video = activity.getScreenCapture().getPDBWScreenRecorder().getLastVideoFile();
        assertEquals(video + ",/sdcard/Golf/Capture/Shot/profilepicdefault.png", Game.engine("BradaZaSetVideoShareInfo"));
        // Two samples, so only the new segment went into the merge.
        assertEquals(2, Mp4Files.samples(new File(video)));
    }

    @Test
    public void mergeAppendsTheVideoTracksInOrderDropsAudioAndDeletesTheSources() throws Exception {
        File dir = new File(activity.getFilesDir(), "segments");
        File first = new File(dir, "1.mp4");
        File second = new File(dir, "2.mp4");
        Mp4Files.write(first, 3, true);
        Mp4Files.write(second, 2, true);
        assertEquals("vide:3,soun:2", Mp4Files.tracks(first));
        File merged = new File(dir, "merged.mp4");
        // Sources are appended in list order; the merged file keeps only the video track, 3 + 2 =
        // 5 samples, and both source files are deleted.
        new PDSystemRecoder(activity).appendMp4List(java.util.Arrays.asList(first.getPath(), second.getPath()), merged.getPath());
        assertEquals("vide:5", Mp4Files.tracks(merged));
        assertFalse(first.exists());
        assertFalse(second.exists());
    }

    @Test
    public void shareImageIsCopiedOnceStorageIsGranted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File share = new File(n.JAVA_CreateShareDir());
        assertEquals(new File("/sdcard/Golf/Capture/Shot/share_android.jpg"), share);
        share.delete();
        // Without WRITE_EXTERNAL_STORAGE the copy does nothing.
        n.CopyAssetImageToSDCard(activity);
        assertFalse(share.exists());
        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        n.CopyAssetImageToSDCard(activity);
        assertTrue(share.length() > 0);
        // Removed so later tests start without the file.
        share.delete();
    }
}
