package res;

import com.oplus.sos.R;

/**
 * Style resources of the earthquake warning mini screen (R.style).
 */
public final class AppStyles {
    private AppStyles() {
    }

    public static final int mini_text_appearance = R.style.mini_text_appearance;
}
