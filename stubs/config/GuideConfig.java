package config;

/** Stand-in for the sync SDK's guide state: whether the sync guide has been shown (once a switch was set by the user). */
public final class GuideConfig {
    private static volatile boolean guideShown;

    private GuideConfig() {
    }

    public static void setGuideShown(boolean shown) {
        guideShown = shown;
    }
}
