package attrres;

/**
 * Theme attributes that the emergency call screens read (attr values), under the names that the
 * code reads.
 */
public final class ThemeAttrs {
    private ThemeAttrs() {
    }

    public static final int status_bar_color = android.R.attr.statusBarColor;
}
