package base;

import satellite.BuildFlags;

/**
 * Features of the emergency call detail screen that differ by product: the auto-call countdown
 * ships in this build; the vendor's sub-info content-change broadcast does not exist on this
 * platform; the detail page closes itself when the page opens on another display only where the
 * phone has a second display.
 */
public final class FeatureOption {
    private FeatureOption() {
    }

    public static final boolean autoCallEnabled = true;

    public static boolean hasSubInfoContentChange() {
        return false;
    }

    public static boolean isFinishOnDisplayChangeEnabled() {
        return BuildFlags.isMultiDisplaySupported();
    }
}
