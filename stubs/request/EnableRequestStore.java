package request;

/**
 * Stand-in for the sync SDK's switch that allows network requests (the app turns it on once the
 * user agreed to the statement, and the sync service receives it on bind).
 */
public final class EnableRequestStore {
    private static volatile boolean enabled;

    private EnableRequestStore() {
    }

    public static void setEnableRequest(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnableRequest() {
        return enabled;
    }
}
