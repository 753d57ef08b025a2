package app.strings;

import com.oplus.sos.R;

/**
 * Advice texts of the earthquake warning screen by shock level (R.string).
 */
public final class AppStrings {
    private AppStrings() {
    }

    public static final int shockLevelDefault = R.string.shock_level_default;
    public static final int shockLevelOne = R.string.shock_level_one;
    public static final int shockLevelTwo = R.string.shock_level_two;
    public static final int shockLevelThree = R.string.shock_level_three;
    public static final int shockLevelFour = R.string.shock_level_four;
}
