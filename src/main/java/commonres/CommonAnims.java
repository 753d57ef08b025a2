package commonres;

import com.oplus.sos.R;

/**
 * Animation resources shared by the earthquake screens (R.anim).
 */
public final class CommonAnims {
    private CommonAnims() {
    }

    public static final int finishExit = R.anim.finish_exit;
}
