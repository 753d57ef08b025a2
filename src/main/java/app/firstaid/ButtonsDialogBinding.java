/*
 * Binds the views of the buttons_dialog layout to typed fields: inflate and inflateWithParent
 * inflate the layout and pass the result to bind, which looks up each required child by ID and
 * builds the holder only when every lookup succeeds. The root must be a ConstraintLayout, and
 * contentLayout refers to that same root view.
 */
package app.firstaid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.garberex.appcompat.button.COUIButton;

import satellite.IdRes;
import satellite.LayoutRes;

public final class ButtonsDialogBinding {
    private final ConstraintLayout rootView;

    public final COUIButton positiveButton;

    /**
     * Holds the same object as rootView, because bind passes the root for both constructor
     * arguments.
     */
    public final ConstraintLayout contentLayout;

    public final TextView messageText;

    public final TextView titleText;

    public final COUIButton negativeButton;

    public final TextView hintText;

    private ButtonsDialogBinding(ConstraintLayout rootView, COUIButton positiveButton, ConstraintLayout contentLayout, TextView messageText, TextView titleText, COUIButton negativeButton, TextView hintText) {
        this.rootView = rootView;
        this.positiveButton = positiveButton;
        this.contentLayout = contentLayout;
        this.messageText = messageText;
        this.titleText = titleText;
        this.negativeButton = negativeButton;
        this.hintText = hintText;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }


    public static ButtonsDialogBinding inflate(LayoutInflater inflater) {
        return inflateWithParent(inflater, null, false);
    }


    public static ButtonsDialogBinding inflateWithParent(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false and adds the view by hand afterwards; parent is still
        // passed so the root can get layout params generated from it, and it must be non-null when
        // attachToParent is true.
        View view = inflater.inflate(LayoutRes.buttons_dialog, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }


    public static ButtonsDialogBinding bind(View view) {
        // id always holds the last ID looked up, in the order positive, message, title, negative,
        // hint, so when a lookup returns null the message below names exactly that view.
        int id = IdRes.positive_button;
        COUIButton positiveButton = (COUIButton) ViewBindings.findChildViewById(view, id);
        if (positiveButton != null) {
            // The cast throws ClassCastException if the inflated root is not a ConstraintLayout.
            ConstraintLayout rootView = (ConstraintLayout) view;
            id = IdRes.message_text;
            TextView messageText = (TextView) ViewBindings.findChildViewById(view, id);
            if (messageText != null) {
                id = IdRes.title_text;
                TextView titleText = (TextView) ViewBindings.findChildViewById(view, id);
                if (titleText != null) {
                    id = IdRes.negative_button;
                    COUIButton negativeButton = (COUIButton) ViewBindings.findChildViewById(view, id);
                    if (negativeButton != null) {
                        id = IdRes.hint_text;
                        TextView hintText = (TextView) ViewBindings.findChildViewById(view, id);
                        if (hintText != null) {
                            return new ButtonsDialogBinding(rootView, positiveButton, rootView, messageText, titleText, negativeButton, hintText);
                        }
                    }
                }
            }
        }
        // Reached only when a lookup failed; for example, if title_text is absent, id is still
        // title_text and its resource name goes into the exception.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
