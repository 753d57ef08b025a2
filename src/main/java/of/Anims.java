package of;

import com.oplus.sos.R;

/**
 * Animation resources of the earthquake warning screen (R.anim).
 */
public final class Anims {
    private Anims() {
    }

    public static final int finishEnter = R.anim.finish_enter;
}
