package of;

import com.oplus.sos.R;

/**
 * Layout resources of the earthquake warning screen (R.layout).
 */
public final class LocationReportData {
    private LocationReportData() {
    }

    public static final int activityLayout = R.layout.activity_earthquake_warning;
}
