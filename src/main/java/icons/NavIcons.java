package icons;

/**
 * Navigation icons of the toolbar: the back arrow is AppCompat's.
 */
public final class NavIcons {
    private NavIcons() {
    }

    public static final int BACK = androidx.appcompat.R.drawable.abc_ic_ab_back_material;
}
