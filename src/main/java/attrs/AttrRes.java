package attrs;

/**
 * Theme attributes that BaseActivity reads, under the names that the code reads.
 */
public final class AttrRes {
    private AttrRes() {
    }

    public static final int statusBarBackgroundColor = android.R.attr.statusBarColor;
}
