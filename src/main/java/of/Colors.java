package of;

import com.oplus.sos.R;

/**
 * Colour resources of the earthquake warning screen (R.color).
 */
public final class Colors {
    private Colors() {
    }

    public static final int highlightText = R.color.highlight_text;
    public static final int normalText = R.color.normal_text;
}
