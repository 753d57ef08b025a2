package earthquake.warning2;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.oplus.earthquake.EarthquakeInit;
import com.oplus.sos.utils.LogUtil;

import satellite.SoundRes;

/**
 * The "beeping for help" of the earthquake warning screen: the app's alarm sound played in a loop
 * on the alarm stream, so people nearby can find the user. load2 prepares it when the screen
 * opens, play and stop follow the beeping button, release frees it when the screen closes.
 */
public class SoundPoolManager {
    private static final String TAG = "EQWaring_SoundPoolManager";
    private static volatile SoundPoolManager instance;

    private SoundPool soundPool;
    private int soundId;
    private int streamId;
    private boolean loaded;
    private boolean playWhenLoaded;

    private SoundPoolManager() {
    }

    public static SoundPoolManager getInstance4() {
        if (instance == null) {
            synchronized (SoundPoolManager.class) {
                if (instance == null) {
                    instance = new SoundPoolManager();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the sound once; a play asked for before loading has finished starts when it has.
     */
    public synchronized void load2() {
        if (soundPool != null) {
            return;
        }
        Context context = EarthquakeInit.getApplicationContext();
        if (context == null) {
            LogUtil.logWarnTagged(TAG, "load2, context is null");
            return;
        }
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(attributes).build();
        soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> onLoaded(sampleId, status));
        try {
            soundId = soundPool.load(context, SoundRes.ALARM_SOUND, 1);
        } catch (RuntimeException e) {
            LogUtil.logErrorTagged(TAG, "load2 failed: " + e);
        }
    }

    private synchronized void onLoaded(int sampleId, int status) {
        if (sampleId != soundId || status != 0) {
            LogUtil.logWarnTagged(TAG, "load finished with status " + status);
            return;
        }
        loaded = true;
        if (playWhenLoaded) {
            playWhenLoaded = false;
            startLoop();
        }
    }

    /**
     * Starts the loop at full volume; does nothing while it already plays.
     */
    public synchronized void play() {
        if (soundPool == null) {
            load2();
        }
        if (!loaded) {
            playWhenLoaded = true;
            return;
        }
        if (streamId == 0) {
            startLoop();
        }
    }

    private void startLoop() {
        // Loop -1 repeats until stop; priority 1 and normal rate.
        streamId = soundPool.play(soundId, 1.0f, 1.0f, 1, -1, 1.0f);
        LogUtil.logInfoTagged(TAG, "play, streamId = " + streamId);
    }

    public synchronized void stop() {
        playWhenLoaded = false;
        if (soundPool != null && streamId != 0) {
            soundPool.stop(streamId);
        }
        streamId = 0;
    }

    public synchronized void release() {
        stop();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        loaded = false;
        soundId = 0;
    }
}
