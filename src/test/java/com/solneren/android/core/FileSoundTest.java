/*
 * Exercises PDNativeMethods from a started PDMainActivity: file listing, asset opening, storage
 * and memory figures, sound samples and music. What the engine receives is read back through
 * Game.log() and Game.engine(). Players made by MediaPlayer.create are captured in lastPlayer, so
 * music tests can check state and volume after each call.
 */
package com.solneren.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Environment;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FileSoundTest {
    private ActivityController<PDMainActivity> controller;
    private PDNativeMethods n;
    private File files;
    private MediaPlayer lastPlayer;

    @Before
    public void startGame() {
        controller = Game.controller(null).setup();
        // Players made from here on, as MediaPlayer.create makes them, play any source for a second.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = player);
        // Every source reports a 1000 ms length with no delay, so music can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        n = controller.get().getNativeMethods();
        files = controller.get().getFilesDir();
        // Clears the log so it holds only this test's engine calls.
        Game.clearLog();
    }

    @Test
    public void filesAreListedSortedDepthFirstAndManaged() throws Exception {
        n.JAVA_CreateDirectory("a");
        assertTrue(new File(files, "a/y.txt").createNewFile());
        assertTrue(new File(files, "a/x.txt").createNewFile());
        assertTrue(new File(files, "b.txt").createNewFile());
        // The count covers directories and files at every depth: a, x.txt, y.txt and b.txt give 4.
        // The number is reported first, then the names, sorted, with each directory's contents
        // listed right after it.
        assertEquals(4, n.JAVA_FileGetFiles());
        assertEquals("JNISaveFileNumber(4)\nJNISaveFileName(a)\nJNISaveFileName(x.txt)\nJNISaveFileName(y.txt)\n"
                + "JNISaveFileName(b.txt)\n", Game.log());

        // The files of one directory come back sorted by name, so x.txt comes before y.txt.
        List<File> inA = n.JAVA_FileGetFilesFromDirectory(new File(files, "a"));
        assertEquals(2, inA.size());
        assertEquals("x.txt", inA.get(0).getName());
        n.JAVA_Dir(files.getPath());
        n.JAVA_DeleteFile(new File(files, "b.txt").getPath());
        assertFalse(new File(files, "b.txt").exists());
    }

    @Test
    public void assetsReachTheEngineAsDescriptorOffsetAndLength() {
        n.JAVA_FileOpenAsset("share_android.jpg");
        // The callback's arguments are the descriptor, offset and length, comma-separated. The
        // length must equal the asset's file size.
        String[] args = Game.engine("JNIFileOpenAssetCallback").split(",");
        assertTrue(Integer.parseInt(args[1]) >= 0);
        assertEquals(new File("src/main/assets/share_android.jpg").length(), Long.parseLong(args[2]));
        try {
            // A missing asset raises an AssertionError whose message is the name followed by
            // "FileOpen exception!!!".
            n.JAVA_FileOpenAsset("missing.bin");
            fail();
        } catch (AssertionError e) {
            assertEquals("missing.bin FileOpen exception!!!", e.getMessage());
        }
    }

    @Test
    public void memoryAndFreeSpaceAreInMegabytes() {
        // The path has 10000 total blocks, 3000 free and 2048 available. The expected 2048 × 4096
        // / 1048576 = 8 MB shows that free space uses available blocks at a 4096-byte block size.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 3000, 2048);
        assertEquals(2048 * 4096 / 1048576, n.JAVA_GetFreeSpaceMb());
        assertTrue(n.JAVA_GetPhysMem() > 0);
    }

    @Test
    public void samplesPlayWithPanAndVolumeSplitOverTheSides() throws Exception {
        File sample = new File(files, "hit.wav");
        assertTrue(sample.createNewFile());
        int id = n.JAVA_SampleLoad("hit.wav");
        assertTrue(id > 0);
        // Volume 0.8 with pan 0.5 splits into left 0.8 × (1 − 0.5) / 2 = 0.2 and right 0.8 × (1 +
        // 0.5) / 2 = 0.6. Loop 3 becomes -1 (endless), and rate 1.5 passes through.
        n.JAVA_SamplePlay(id, 3, 0.8f, 1.5f, 0.5f, 0);
        ShadowSoundPool pool = shadowOf(((PDSound) ReflectionHelpers.getField(n, "mSound")).getPool());
        ShadowSoundPool.Playback playback = pool.getPathPlaybacks(sample.getPath()).get(0);
        assertEquals(0.2f, playback.leftVolume, 1e-6);
        assertEquals(0.6f, playback.rightVolume, 1e-6);
        assertEquals(-1, playback.loop);
        assertEquals(1.5f, playback.rate, 0);
        // Volume 1 with pan 0 gives 0.5 per side, and loop 0 stays 0.
        n.JAVA_SamplePlay(id, 0, 1f, 1f, 0f, 0);
        assertEquals(0, pool.getPathPlaybacks(sample.getPath()).get(1).loop);
        assertEquals(0.5f, pool.getPathPlaybacks(sample.getPath()).get(1).leftVolume, 0);
        assertEquals(0, n.JAVA_SampleIsPlaying(id));
    }

    @Test
    public void musicPlaysTheRawResourceAtTheSetVolumeAndFollowsTheGame() {
        // Before any volume is set the music volume is 0.
        n.JAVA_MusicPrepare("music/silence", 1);
        assertEquals(0f, shadowOf(lastPlayer).getLeftVolume(), 0);
        MediaPlayer first = lastPlayer;
        n.JAVA_MusicVolume(0.4f);
        // Preparing again releases the previous player, ending it. The new one loops (last
        // argument 1) and takes the 0.4 volume.
        n.JAVA_MusicPrepare("music/silence", 1);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer music = lastPlayer;
        assertTrue(music.isLooping());
        assertEquals(0.4f, shadowOf(music).getLeftVolume(), 0);
        // Prepared but not yet started, the music stays silent across the activity's pause and resume.
        controller.pause();
        controller.resume();
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(music).getState());
        // Once started, the activity's pause pauses the music and resume starts it again.
        n.JAVA_MusicStart();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music).getState());
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(music).getState());
        controller.resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music).getState());
        // Paused by the game, the music stays paused across the activity's pause and resume.
        n.JAVA_MusicPause();
        controller.pause();
        controller.resume();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(music).getState());
        // A volume set while paused is applied when the music starts.
        n.JAVA_MusicVolume(0.8f);
        n.JAVA_MusicStart();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music).getState());
        assertEquals(0.8f, shadowOf(music).getLeftVolume(), 0);
        n.JAVA_MusicStop();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(music).getState());
    }
}
