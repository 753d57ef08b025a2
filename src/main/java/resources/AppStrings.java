package resources;

import com.oplus.sos.R;

/**
 * String resources of the earthquake recommendation card and district matching (R.string).
 */
public final class AppStrings {
    private AppStrings() {
    }

    public static final int RECOMMEND_SUMMARY = R.string.recommend_summary;
    public static final int RECOMMEND_TITLE = R.string.recommend_title;
    public static final int city_suffix = R.string.city_suffix;
}
