package com.garberex.appcompat.dialog;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.garberex.appcompat.button.COUIButton;
import com.google.android.material.theme.MaterialComponentsViewInflater;

import com.oplus.sos.R;

/**
 * Stand-in for the vendor UI library's dialog builder: an AppCompat AlertDialog.Builder that also
 * places the dialog's window (gravity, animation) when it shows; its buttons are the vendor's
 * buttons (COUIButton).
 */
public class COUIAlertDialogBuilder extends AlertDialog.Builder {
    private int windowGravity = -1;
    private int windowAnimStyle = 0;
    private CharSequence title;
    private CharSequence message;
    private boolean hasList;

    public COUIAlertDialogBuilder(Context context) {
        super(withVendorButtons(context));
    }

    public COUIAlertDialogBuilder(Context context, int themeResId) {
        super(withVendorButtons(context), themeResId);
        setThemeContent(themeResId);
    }

    public COUIAlertDialogBuilder(Context context, int themeResId, int isPreloadFont) {
        super(withVendorButtons(context), themeResId);
        setThemeContent(themeResId);
    }

    /** A dialog theme that names a content layout (attr dialogContentLayout, e.g. a loading dialog) shows it. */
    private void setThemeContent(int themeResId) {
        TypedArray theme = getContext().obtainStyledAttributes(themeResId, new int[]{R.attr.dialogContentLayout});
        int layout = theme.getResourceId(0, 0);
        theme.recycle();
        if (layout != 0) {
            setView(layout);
        }
    }

    /** The vendor dialog's buttons are the vendor's buttons (COUIButton); its other views are AppCompat's. */
    private static Context withVendorButtons(Context base) {
        return new ContextWrapper(base) {
            private LayoutInflater inflater;

            @Override
            public Object getSystemService(String name) {
                if (!LAYOUT_INFLATER_SERVICE.equals(name)) {
                    return super.getSystemService(name);
                }
                if (inflater == null) {
                    MaterialComponentsViewInflater widgets = new MaterialComponentsViewInflater() {
                        @Override
                        protected AppCompatButton createButton(Context context, AttributeSet attrs) {
                            return new COUIButton(context, attrs);
                        }
                    };
                    inflater = LayoutInflater.from(getApplicationContext()).cloneInContext(this);
                    inflater.setFactory2(new LayoutInflater.Factory2() {
                        @Override
                        public View onCreateView(View parent, String view, Context context, AttributeSet attrs) {
                            return widgets.createView(parent, view, context, attrs, false, false, true, false);
                        }

                        @Override
                        public View onCreateView(String view, Context context, AttributeSet attrs) {
                            return onCreateView(null, view, context, attrs);
                        }
                    });
                }
                return inflater;
            }
        };
    }

    public COUIAlertDialogBuilder setWindowGravity(int gravity) {
        this.windowGravity = gravity;
        return this;
    }

    public COUIAlertDialogBuilder setWindowAnimStyle(int style) {
        this.windowAnimStyle = style;
        return this;
    }

    /** The vendor dialog lays title and message out as one block; AppCompat's already does. */
    public COUIAlertDialogBuilder setHasMessageMerge(boolean merge) {
        return this;
    }

    @Override
    public AlertDialog create() {
        if (hasList && message != null) {
            // The vendor dialog shows a message above its list; AppCompat's shows one or the
            // other, so here the title and the message go together above the list.
            LinearLayout head = new LinearLayout(getContext());
            head.setOrientation(LinearLayout.VERTICAL);
            int padding = Math.round(24 * getContext().getResources().getDisplayMetrics().density);
            head.setPadding(padding, padding, padding, padding / 2);
            for (CharSequence text : new CharSequence[]{title, message}) {
                if (text != null) {
                    TextView view = new TextView(getContext());
                    view.setText(text);
                    head.addView(view);
                }
            }
            super.setCustomTitle(head);
            super.setMessage(null);
        }
        AlertDialog dialog = super.create();
        Window window = dialog.getWindow();
        if (window != null) {
            if (windowGravity != -1) {
                window.setGravity(windowGravity);
            }
            if (windowAnimStyle != 0) {
                window.setWindowAnimations(windowAnimStyle);
            }
        }
        return dialog;
    }

    // The vendor builder returns itself from the AlertDialog.Builder setters, so its own setters
    // can follow them in a chain.

    @Override
    public COUIAlertDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        super.setTitle(title);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setTitle(int titleId) {
        this.title = getContext().getText(titleId);
        super.setTitle(titleId);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        super.setMessage(message);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setMessage(int messageId) {
        this.message = getContext().getText(messageId);
        super.setMessage(messageId);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        hasList = true;
        super.setAdapter(adapter, listener);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        hasList = true;
        super.setItems(items, listener);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(textId, listener);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(text, listener);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(textId, listener);
        return this;
    }

    @Override
    public COUIAlertDialogBuilder setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    /**
     * The vendor builder can place the dialog next to an anchor view (a popup on large screens);
     * this stand-in shows it as an ordinary dialog, built as by {@link #create()}.
     */
    public AlertDialog create(View anchor, int x, int y) {
        return create();
    }

    /** The vendor builder re-lays its custom content out once the dialog shows; AppCompat's needs nothing. */
    public void updateViewAfterShown() {
    }
}
