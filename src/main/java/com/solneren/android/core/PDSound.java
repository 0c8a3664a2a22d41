/*
 * Plays short samples through a SoundPool and a single music track through a MediaPlayer. load()
 * turns a file in the app's files directory into a sample id. playSample() returns a stream id,
 * which the volume, stop, pause and resume calls then take. The music track is built by
 * prepareMusic() from a raw resource and is then driven by startMusic(), pauseMusic() and
 * stopMusic(). The activity's onPause() and onResume() auto-pause and auto-resume the pool's
 * streams, and touch the music only while mMusicPlaying is set.
 */
package com.solneren.android.core;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

public class PDSound {
    private SoundPool pool;
    private PDMainActivity mActivity;
    private float mVolume;
    private static final String TAG = "#PDSOUND";
    private MediaPlayer mMusicPlayer;
    // Set while the game plays the music, so that the activity's pause and resume touch only music
    // that plays: music that the game paused, stopped or never started stays so.
    private boolean mMusicPlaying = false;
    public void onPause(){
        if (mMusicPlayer != null && mMusicPlaying) {
            mMusicPlayer.pause();
        }
        pool.autoPause();
    }

    public void onResume(){
        if (mMusicPlayer != null && mMusicPlaying) {
            mMusicPlayer.start();
        }
        pool.autoResume();
    }

    public PDSound(PDMainActivity activity) {
        super();
        mActivity = activity;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before API 21 the deprecated constructor is used: 16 streams, the music stream and
            // source quality 0.
            pool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
        } else {
            AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            pool = new SoundPool.Builder().setMaxStreams(16).setAudioAttributes(attributes).build();
        }
        mVolume = 0;
        mMusicPlayer = new MediaPlayer();
    }

    /**
     * Splits volume by pan, where left is (1-pan)*volume/2 and right is (1+pan)*volume/2. With
     * volume 1, pan 0 gives 0.5 on each side and pan 1 gives 0 and 1. Any non-zero loop repeats
     * forever (-1), and freq is passed as the playback rate.
     */
    public int playSample(int id,int loop,float volume,float freq,float pan,float layer) {
        return pool.play(id,(1-pan)*volume/2, (1+pan)*volume/2, 1, loop==0?0:-1,
                freq);
    }

    public void volumeSample(int sample,float volume) {
        pool.setVolume(sample,volume,volume);
    }

    public void stopSample(int sample) {
        pool.stop(sample);
    }

    public int isPlayingSample(int sample) {
        return 0;
    }

    public void pauseSample(int sample) {
        pool.pause(sample);
    }

    public void resumeSample(int sample) {
        pool.resume(sample);
    }

    public SoundPool getPool() {
        return pool;
    }


    /**
     * If an exception occurs the method returns 0, so a caller cannot tell a failed load from an
     * id of 0.
     */
    public int load(String filename) {
        String file = mActivity.getFilesDir()+"/"+filename;
        int out = 0;
        try {
            out = pool.load(file,1);
        } catch (Exception e) {}
        return out;
    }

    public void delete(int samp) {
        pool.unload(samp);
    }

    /**
     * Sets only the music volume, since samples take their volume per play. mVolume starts at 0,
     * so music stays silent until a non-zero volume is set.
     */
    public void setVolume(float vol) {
        if(vol != mVolume) {
            mVolume = vol;
            mMusicPlayer.setVolume(mVolume, mVolume);
        }
    }

    /**
     * For example, "music/theme" resolves to the raw resource named "theme".
     */
    public void prepareMusic(String filename, boolean loop) {
        String[] names = filename.split("/");
        String name = names[names.length-1];
        // Only the last path segment is used, as a raw resource name. The previous player is
        // released; pauseMusic keeps it, so startMusic resumes it.
        if (mMusicPlayer != null) mMusicPlayer.release();
        mMusicPlaying = false;
        mMusicPlayer = MediaPlayer.create(mActivity, mActivity.getResources().getIdentifier(name, "raw", mActivity.getPackageName()));
        mMusicPlayer.setLooping(loop);
        mMusicPlayer.setVolume(mVolume, mVolume);
    }



    public void stopMusic() {
        mMusicPlaying = false;
        mMusicPlayer.stop();
    }

    public void pauseMusic() {
        mMusicPlayer.pause();
        mMusicPlaying = false;
    }

    public void startMusic() {
        mMusicPlaying = true;
        mMusicPlayer.start();
    }
}
