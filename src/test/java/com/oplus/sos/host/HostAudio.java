package com.oplus.sos.host;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's audio, which Robolectric only records: a sound pool finishes loading a sound and
 * tells its listener, as the audio service does, and (after install()) a media player can play
 * any clip, each a quarter second long. played() tells whether any sound pool played a sound. Tests use it with @Config(shadows = HostAudio.class).
 */
@Implements(SoundPool.class)
public class HostAudio extends ShadowSoundPool {
    private static final int CLIP_MS = 250;
    private static final List<HostAudio> POOLS = new ArrayList<>();

    /** Lets media players play every clip of the app. */
    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
    }

    @Implementation
    @Override
    protected int load(Context context, int resId, int priority) {
        synchronized (POOLS) {
            POOLS.add(this);
        }
        int soundId = super.load(context, resId, priority);
        new Handler(Looper.getMainLooper()).post(() -> notifyResourceLoaded(resId, true));
        return soundId;
    }

    /** True when a sound pool of the app has played the sound resource. */
    public static boolean played(int resId) {
        synchronized (POOLS) {
            return POOLS.stream().anyMatch(pool -> pool.wasResourcePlayed(resId));
        }
    }

    /** The audio service's volume steps. */
    @Implements(AudioManager.class)
    public static class Volume extends ShadowAudioManager {
        @Implementation
        @Override
        protected void adjustStreamVolume(int streamType, int direction, int flags) {
            if (direction == AudioManager.ADJUST_RAISE || direction == AudioManager.ADJUST_LOWER) {
                int volume = getStreamVolume(streamType) + (direction == AudioManager.ADJUST_RAISE ? 1 : -1);
                setStreamVolume(streamType, Math.max(getStreamMinVolume(streamType), Math.min(getStreamMaxVolume(streamType), volume)), flags);
            } else {
                super.adjustStreamVolume(streamType, direction, flags);
            }
        }
    }
}
