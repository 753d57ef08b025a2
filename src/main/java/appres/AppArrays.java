package appres;

import com.oplus.sos.R;

/**
 * Array resources of the natural disaster settings screen (R.array).
 */
public final class AppArrays {
    private AppArrays() {
    }

    public static final int intensity_entries = R.array.intensity_entries;
    public static final int intensity_values = R.array.intensity_values;
}
