package widgetres;

import com.oplus.sos.R;

/**
 * Widget drawables of the emergency call screens (R.drawable), under the names that the code
 * reads.
 */
public final class WidgetDrawables {
    private WidgetDrawables() {
    }

    public static final int button_background = R.drawable.button_background;
}
