package satellite;

import com.oplus.sos.R;

/**
 * Styleable attributes of the low-battery panel preferences (R.styleable), under the names that
 * the code reads.
 */
public final class AttrIds {
    private AttrIds() {
    }

    public static final int[] LowbatterySendPanelActionPreference = R.styleable.LowbatterySendPanelActionPreference;
    public static final int LowbatterySendPanelActionPreference_content = R.styleable.LowbatterySendPanelActionPreference_content;
    public static final int[] LowbatterySendPanelMessagePreference = R.styleable.LowbatterySendPanelMessagePreference;
    public static final int LowbatterySendPanelMessagePreference_primaryText = R.styleable.LowbatterySendPanelMessagePreference_primaryText;
    public static final int LowbatterySendPanelMessagePreference_secondaryText = R.styleable.LowbatterySendPanelMessagePreference_secondaryText;
}
