/*
 * Gives the earthquake notification and demo code short field names for string resource ids. Each
 * field holds the same int as the R.string entry it names, so it can go wherever a string resource
 * id is taken.
 */
package res;

import com.oplus.sos.R;

/**
 * String resources of the earthquake notification and demo screens (R.string).
 */
public final class AppStrings {
    private AppStrings() {
    }

    /**
     * The camelCase fields do not match their resource names (channelName reads channel_name),
     * while the demo_ fields keep the resource names as they are.
     */
    public static final int channelName = R.string.channel_name;
    public static final int contentNoLocation = R.string.content_no_location;
    public static final int demo_button_text = R.string.demo_button_text;
    public static final int demo_countdown_format = R.string.demo_countdown_format;
    public static final int demo_first_summary = R.string.demo_first_summary;
    public static final int demo_first_title = R.string.demo_first_title;
    public static final int demo_second_summary = R.string.demo_second_summary;
    public static final int demo_second_title = R.string.demo_second_title;
    public static final int demo_stop_text = R.string.demo_stop_text;
    /**
     * Each of the four shock levels has two separate string resources, the plain text and the
     * WithLocation text, so editing one leaves the other as it is.
     */
    public static final int shockLevel1Content = R.string.shock_level1_content;
    public static final int shockLevel1ContentWithLocation = R.string.shock_level1_content_with_location;
    public static final int shockLevel2Content = R.string.shock_level2_content;
    public static final int shockLevel2ContentWithLocation = R.string.shock_level2_content_with_location;
    public static final int shockLevel3Content = R.string.shock_level3_content;
    public static final int shockLevel3ContentWithLocation = R.string.shock_level3_content_with_location;
    public static final int shockLevel4Content = R.string.shock_level4_content;
    public static final int shockLevel4ContentWithLocation = R.string.shock_level4_content_with_location;
    /**
     * titleNoLocation and titleWithEpicenter are two separate title strings, just as
     * contentNoLocation is its own content string.
     */
    public static final int titleNoLocation = R.string.title_no_location;
    public static final int titleWithEpicenter = R.string.title_with_epicenter;
}
