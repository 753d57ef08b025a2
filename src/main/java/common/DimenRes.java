package common;

import com.oplus.sos.R;

/**
 * Dimensions (R.dimen), under the names that the code reads.
 */
public final class DimenRes {
    private DimenRes() {
    }

    public static final int head_guide_title_text_size = R.dimen.head_guide_title_text_size;
}
