package binding;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The bindings' image setter: shows a layout variable's drawable in an image view.
 */
public final class ImageBindingAdapter {
    private ImageBindingAdapter() {
    }

    public static void setImageDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}
