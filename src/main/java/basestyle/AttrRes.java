package basestyle;

/**
 * Theme attributes read by the input widgets, under the names that the code reads. The input text
 * colour is the theme's primary text colour.
 */
public final class AttrRes {
    private AttrRes() {
    }

    public static final int input_text_color = android.R.attr.textColorPrimary;
}
