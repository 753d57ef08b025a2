package com.garberex.component.responsiveui.status;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the vendor responsive-UI library's folding-state reader. A device without a hinge
 * has no folding state (UNKNOWN); a foldable one counts as unfolded while its smallest width is
 * that of a large screen.
 */
public final class FoldingStateUtil {
    private static final int UNFOLDED_SMALLEST_WIDTH_DP = 600;

    private FoldingStateUtil() {
    }

    public static FoldingState getFoldingState(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE)) {
            return FoldingState.UNKNOWN;
        }
        return context.getResources().getConfiguration().smallestScreenWidthDp >= UNFOLDED_SMALLEST_WIDTH_DP
                ? FoldingState.UNFOLD : FoldingState.FOLD;
    }
}
