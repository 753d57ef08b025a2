package binding;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The bindings' background setter: puts a layout variable's drawable behind a view.
 */
public final class BackgroundBindingAdapter {
    private BackgroundBindingAdapter() {
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
