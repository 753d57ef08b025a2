package themeres;

/**
 * Theme attributes read by the natural disaster statement page.
 */
public final class AttrRes {
    private AttrRes() {
    }

    public static final int statusBarColor = android.R.attr.statusBarColor;
}
