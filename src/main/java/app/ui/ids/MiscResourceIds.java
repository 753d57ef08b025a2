/*
 * Holds one mutable id copied from the app's generated R class.
 */
package app.ui.ids;

import com.oplus.sos.R;

public final class MiscResourceIds {
    public static int miscResourceId = R.id.com_tencent_mmkv_MMKVContentProvider;
}
