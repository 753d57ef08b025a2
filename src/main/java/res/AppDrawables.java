package res;

import com.oplus.sos.R;

/**
 * Drawable resources of the earthquake warning mini screen (R.drawable).
 */
public final class AppDrawables {
    private AppDrawables() {
    }

    public static final int shock_level_1 = R.drawable.shock_level_1;
    public static final int shock_level_2 = R.drawable.shock_level_2;
    public static final int shock_level_3 = R.drawable.shock_level_3;
    public static final int shock_level_4 = R.drawable.shock_level_4;
}
