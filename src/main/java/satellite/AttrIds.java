/*
 * Exposes styleable attributes for the low-battery preferences, the slide action view and the
 * first-aid input preference. Each int[] field is the attribute array passed to
 * obtainStyledAttributes. Each int field is an index into the TypedArray that call returns.
 */
package satellite;

import com.oplus.sos.R;

/**
 * Styleable attributes of the app's preferences and views (R.styleable), under the names that
 * the code reads.
 */
public final class AttrIds {
    private AttrIds() {
    }

    /**
     * These fields keep their R.styleable names, while the slide action fields below rename theirs
     * (trackColor reads SlideActionView_track_color).
     */
    public static final int[] LowbatterySendPanelActionPreference = R.styleable.LowbatterySendPanelActionPreference;
    public static final int LowbatterySendPanelActionPreference_content = R.styleable.LowbatterySendPanelActionPreference_content;
    public static final int[] LowbatterySendPanelMessagePreference = R.styleable.LowbatterySendPanelMessagePreference;
    public static final int LowbatterySendPanelMessagePreference_primaryText = R.styleable.LowbatterySendPanelMessagePreference_primaryText;
    public static final int LowbatterySendPanelMessagePreference_secondaryText = R.styleable.LowbatterySendPanelMessagePreference_secondaryText;

    // emergency call and its reports
    public static final int[] slideActionView = R.styleable.SlideActionView;
    /**
     * These indexes hold only for a TypedArray obtained with slideActionView; read from a
     * TypedArray of another attribute array, the same index gives a different attribute.
     */
    public static final int trackColor = R.styleable.SlideActionView_track_color;
    public static final int thumbColor = R.styleable.SlideActionView_thumb_color;
    public static final int slideThreshold = R.styleable.SlideActionView_slide_threshold;
    public static final int autoReturn = R.styleable.SlideActionView_auto_return;
    public static final int animDuration = R.styleable.SlideActionView_anim_duration;
    public static final int thumbDrawable = R.styleable.SlideActionView_thumb_drawable;
    public static final int arrowWidth = R.styleable.SlideActionView_arrow_width;
    public static final int arrowHeight = R.styleable.SlideActionView_arrow_height;

    // first-aid card
    public static final int[] CustomCOUIInputPreference = R.styleable.CustomCOUIInputPreference;
    public static final int CustomCOUIInputPreference_accessibilityDescription = R.styleable.CustomCOUIInputPreference_accessibilityDescription;
}
