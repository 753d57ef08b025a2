package binding;

import android.widget.TextView;

/**
 * The bindings' text setter: puts a layout variable's text on a view, leaving the view alone when
 * it already shows that text (so its cursor and scroll stay put).
 */
public final class TextBindingAdapter {
    private TextBindingAdapter() {
    }

    public static void setText(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        if (text == old || (text == null && old.length() == 0)) {
            return;
        }
        if (text != null && text.toString().equals(old.toString())) {
            return;
        }
        view.setText(text);
    }
}
