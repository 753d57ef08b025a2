/*
 * Lists the integer ids of string resources that the earthquake warning screen and its settings
 * entry read, each a plain R.string reference sorted by field name. Lookups with these ids resolve
 * against the current locale.
 */
package of;

import com.oplus.sos.R;

/**
 * String resources of the earthquake warning screen and settings entry (R.string).
 */
public final class AppStrings {
    private AppStrings() {
    }

    /**
     * NATURAL_DISASTERS keeps an upper-case name while the rest are camel case, and callers refer
     * to it under that exact name.
     */
    public static final int NATURAL_DISASTERS = R.string.natural_disasters;
    public static final int arrivedStatus = R.string.arrived_status;
    public static final int arrivedTitle = R.string.arrived_title;
    public static final int comingStatus = R.string.coming_status;
    public static final int comingStatusWithLocation = R.string.coming_status_with_location;
    public static final int countdownTitle = R.string.countdown_title;
    /**
     * The Format ids are format strings, so the arguments passed with them must match the
     * placeholders the resource defines.
     */
    public static final int epicenterDistanceFormat = R.string.epicenter_distance_format;
    public static final int intensityFormat = R.string.intensity_format;
    public static final int lowIntensityStatus = R.string.low_intensity_status;
    public static final int lowIntensityTitle = R.string.low_intensity_title;
    /**
     * The five noLocation ids cover the same title, status, hint, distance and intensity slots
     * that other ids here fill.
     */
    public static final int noLocationDistance = R.string.no_location_distance;
    public static final int noLocationHint = R.string.no_location_hint;
    public static final int noLocationIntensity = R.string.no_location_intensity;
    public static final int noLocationStatus = R.string.no_location_status;
    public static final int noLocationTitle = R.string.no_location_title;
    public static final int noMapSupported = R.string.no_map_supported;
    public static final int refugeKeyword = R.string.refuge_keyword;
    public static final int signatureFormat = R.string.signature_format;
    public static final int startTimeStatus = R.string.start_time_status;
    public static final int statementTitle = R.string.statement_title;
}
