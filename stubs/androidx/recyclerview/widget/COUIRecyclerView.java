package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the vendor UI library's recycler view (shipped in the AndroidX package): an
 * AndroidX RecyclerView.
 */
public class COUIRecyclerView extends RecyclerView {
    public COUIRecyclerView(Context context) {
        super(context);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean pointerDownAction = true;

    /** Whether a second finger going down acts on the list (the vendor's multi-touch press). */
    public void setEnablePointerDownAction(boolean enable) {
        pointerDownAction = enable;
    }
}
