/*
 * Names the drawables of the guide pages, contacts, notifications and first-aid card as constant
 * fields. Each field is the same int as its R.drawable entry.
 */
package satellite;

import com.oplus.sos.R;

/**
 * Drawable resources of the app (R.drawable), under the names that the code reads.
 */
public final class DrawableRes {
    private DrawableRes() {
    }

    /**
     * Every guide image except img_guide_work_principle has a separate _alt drawable; the caller
     * decides which of the two a screen shows.
     */
    public static final int img_guide_auto_start = R.drawable.img_guide_auto_start;
    public static final int img_guide_auto_start_alt = R.drawable.img_guide_auto_start_alt;
    public static final int img_guide_enter_tips = R.drawable.img_guide_enter_tips;
    public static final int img_guide_enter_tips_alt = R.drawable.img_guide_enter_tips_alt;
    public static final int img_guide_work_principle = R.drawable.img_guide_work_principle;

    public static final int add_contact_background = R.drawable.add_contact_background;
    public static final int contact_default_photo = R.drawable.contact_default_photo;
    /**
     * Paired drawables such as flowpad_can_speak and flowpad_cannot_speak, or ic_confirm_enabled
     * and ic_confirm_disabled, are separate resources, one for each state.
     */
    public static final int flowpad_can_speak = R.drawable.flowpad_can_speak;
    public static final int flowpad_cannot_speak = R.drawable.flowpad_cannot_speak;
    public static final int ic_confirm_disabled = R.drawable.ic_confirm_disabled;
    public static final int ic_confirm_enabled = R.drawable.ic_confirm_enabled;
    /**
     * notificationIcon and notification_icon hold the same drawable id, so either name gives the
     * same icon.
     */
    public static final int notificationIcon = R.drawable.notification_icon;
    public static final int notification_icon = R.drawable.notification_icon;
    public static final int notification_small_icon = R.drawable.notification_small_icon;

    // first-aid card
    public static final int selected_icon = R.drawable.selected_icon;
    public static final int unselected_icon = R.drawable.unselected_icon;
}
