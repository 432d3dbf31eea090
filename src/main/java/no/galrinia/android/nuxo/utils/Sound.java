package no.galrinia.android.nuxo.utils;

import android.app.Application;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseIntArray;

import no.galrinia.android.nuxo.R;

/**
 * The game's sound effects, loaded once when the application starts and played by their R.raw id.
 */
public class Sound {

    private static final int[] SOUNDS = {
            R.raw.brikke,
            R.raw.brikke_nr_2,
            R.raw.error,
            R.raw.hammer,
            R.raw.operator,
            R.raw.you_lost,
            R.raw.you_won
    };

    private static final int MAX_STREAMS = 4;

    private static Application application;

    private static SoundPool soundPool;

    /**
     * Maps each R.raw id to its sound pool id.
     */
    private static final SparseIntArray soundIds = new SparseIntArray();

    public static void init(Application app) {
        if (soundPool != null) {
            soundPool.release();
        }
        application = app;
        soundIds.clear();
        soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        for (int rawId : SOUNDS) {
            soundIds.put(rawId, soundPool.load(app, rawId, 1));
        }
    }

    /**
     * Plays the sound once, unless the user has turned sound off in the settings.
     */
    public static void playSound(int rawId) {
        if (soundPool == null || !SharedPreferencesUtils.getBoolean(application, R.id.sp_sound_active)) {
            return;
        }
        int soundId = soundIds.get(rawId);
        if (soundId == 0) {
            Log.w(Sound.class.getSimpleName(), "No sound loaded for raw resource " + rawId);
            return;
        }
        soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
    }
}
