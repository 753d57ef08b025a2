package indexables;

/**
 * Columns of the three cursors the app's settings-search provider returns: its preference screens
 * (one row a screen, with the screen's title path joined by ";"), its raw rows (single entries
 * with their own title and target) and the keys kept out of the index.
 */
public final class IndexablesColumns {
    private IndexablesColumns() {
    }

    public static final String[] XML_RES_COLUMNS = {"rank", "xmlResId", "screenTitle", "iconResId",
            "intentAction", "intentTargetPackage", "intentTargetClass"};

    public static final String[] RAW_COLUMNS = {"rank", "title", "summaryOn", "summaryOff", "entries",
            "keywords", "screenTitle", "className", "iconResId", "intentAction", "intentTargetPackage",
            "intentTargetClass", "key", "user_id", "payload_type", "payload"};

    public static final String[] NON_INDEXABLES_KEYS_COLUMNS = {"key"};
}
