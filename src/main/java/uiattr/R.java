package uiattr;

/**
 * Theme attributes of the vendor UI library under the names that the code reads, held by the
 * AppCompat and platform attributes that the app's theme sets.
 */
public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int couiColorPrimary = com.oplus.sos.R.attr.colorPrimary;
        public static final int couiColorDisabledNeutral = android.R.attr.textColorTertiary;
    }
}
