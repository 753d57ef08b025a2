package style;

import com.oplus.sos.R;

/**
 * Dialog themes of the cloud sync screen (R.style).
 */
public final class DialogThemes {
    private DialogThemes() {
    }

    public static final int CLOSE_SWITCH = R.style.close_switch;
    public static final int PROGRESS = R.style.progress;
}
