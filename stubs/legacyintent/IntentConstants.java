package legacyintent;

/**
 * Stand-in for the vendor's legacy compat SDK intent constants.
 */
public final class IntentConstants {
    public static final String ACTION_CALL = android.content.Intent.ACTION_CALL;

    private IntentConstants() {
    }
}
