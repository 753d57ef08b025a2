/*
 * Holds the integer ids of drawable resources the earthquake warning screen reads, each a plain
 * R.drawable reference. The field names keep the resources' mixed-case prefixes as written.
 */
package of;

import com.oplus.sos.R;

/**
 * Drawable resources of the earthquake warning screen (R.drawable).
 */
public final class Drawables {
    private Drawables() {
    }

    public static final int OT_Bkg_Solid_black_bg = R.drawable.ot_bkg_solid_black_bg;
    public static final int OT_Bkg_Solid_blue = R.drawable.ot_bkg_solid_blue;
    public static final int OT_Level5_bg = R.drawable.ot_level5_bg;
    public static final int OT_Level6_bg = R.drawable.ot_level6_bg;
    public static final int OT_Level7_bg = R.drawable.ot_level7_bg;
    public static final int OT_Other_level8_bg = R.drawable.ot_other_level8_bg;
}
