package sync;

import com.oplus.sos.R;

/**
 * Fragment ids of the cloud sync screens (R.id).
 */
public final class FragmentIds {
    private FragmentIds() {
    }

    public static final int settingFragment = R.id.setting_fragment;
}
