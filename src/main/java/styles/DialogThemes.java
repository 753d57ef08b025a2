package styles;

import com.oplus.sos.R;

/**
 * Window animations of the auto-call dialogs (R.style): a bottom sheet on small screens, centred on large ones.
 */
public final class DialogThemes {
    private DialogThemes() {
    }

    public static final int CHECK = R.style.Animation_Sos_Dialog_Check;
    public static final int LARGE = R.style.Animation_Sos_Dialog_Center;
    public static final int NORMAL = R.style.Animation_Sos_Dialog_Bottom;
}
