package androidx.recyclerview.widget;

import android.content.Context;

/**
 * Stand-in for the vendor UI library's layout manager for preference lists in panels: a vertical
 * LinearLayoutManager.
 */
public class COUIPanelPreferenceLinearLayoutManager extends LinearLayoutManager {
    public COUIPanelPreferenceLinearLayoutManager(Context context) {
        super(context);
    }
}
