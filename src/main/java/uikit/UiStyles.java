package uikit;

import com.oplus.sos.R;

/**
 * Themes of the emergency call screens (R.style), under the names that the code reads.
 */
public final class UiStyles {
    private UiStyles() {
    }

    public static final int app_theme = R.style.app_theme;
}
