/*
 * Plays the SOS warning sound from a single app-wide SoundPool that loads its sounds once, when
 * the first getInstance call creates the player. After release frees the pool, playWarning does
 * nothing for the rest of the instance's life, because getInstance keeps returning that same
 * instance.
 */
package app.location;

import android.content.Context;
import android.media.SoundPool;
import android.util.Log;

import satellite.SoundRes;

public class SosSoundPlayer {
    private static volatile SosSoundPlayer instance;
    private static final String tag = ("SOSHelperApp" + SosSoundPlayer.class.getSimpleName());
    private int alarmSoundId;
    private SoundPool soundPool;
    private int warningSoundId;

    private SosSoundPlayer(Context context) {
        // A failure here is only logged; soundPool stays null, and playback is skipped, only if
        // creating the pool itself failed.
        try {
            soundPool = new SoundPool(100, 3, 100);
            alarmSoundId = soundPool.load(context, SoundRes.ALARM_SOUND, 1);
            warningSoundId = soundPool.load(context, SoundRes.WARNING_SOUND, 1);
        } catch (Exception e) {
            Log.e(tag, "SoundPoolManager " + e);
        }
    }

    /**
     * The context is used only on the first call; later calls ignore it.
     */
    public static SosSoundPlayer getInstance(Context context) {
        if (instance == null) {
            synchronized (SosSoundPlayer.class) {
                if (instance == null) {
                    instance = new SosSoundPlayer(context);
                }
            }
        }
        return instance;
    }

    public void playWarning() {
        if (soundPool != null) {
            Log.i(tag, "playSOSWarning()------------");
            soundPool.play(warningSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }

    public void release() {
        if (soundPool == null) {
            return;
        }
        soundPool.release();
        soundPool = null;
    }
}
