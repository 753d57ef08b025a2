package preferencestyle;

import com.oplus.sos.R;

/**
 * Styleable attribute indexes of the preference widgets (R.styleable), under the names that the
 * code reads. input_hint indexes the input preference's styleable (android:hint).
 */
public final class PreferenceStyleable {
    private PreferenceStyleable() {
    }

    public static final int input_hint = R.styleable.input_preference_android_hint;
}
