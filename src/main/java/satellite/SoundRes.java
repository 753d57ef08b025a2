package satellite;

import com.oplus.sos.R;

/**
 * Sound resources of the app (R.raw), under the names that the code reads.
 */
public final class SoundRes {
    private SoundRes() {
    }

    public static final int ALARM_SOUND = R.raw.alarm_sound;
    public static final int WARNING_SOUND = R.raw.warning_sound;
}
