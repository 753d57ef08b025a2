package oc;

import com.oplus.sos.R;

/**
 * Layouts (R.layout), under the names that the code reads.
 */
public final class LayoutRes {
    private LayoutRes() {
    }

    public static final int permissionListDialog = R.layout.permission_list_dialog;
    public static final int resourceListItem = R.layout.resource_list_item;
}
