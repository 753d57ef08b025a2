/*
 * Builds a BottomSheetDialog in code: a vertical, centred column with a 56dp logo, app name,
 * title, a scroll area taking the leftover height for the statement text, a protocol text whose
 * links take taps, and two full-width buttons. Button taps go to the single OnButtonClickListener,
 * and back presses go to the local back listener, when one is set, in place of the default back
 * handling. setIsShowInMaxHeight only stores a flag that takes effect at show(), which then
 * expands the sheet and skips its collapsed state.
 */
package com.garberex.appcompat.statement;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.oplus.sos.R;

/**
 * Stand-in for the vendor UI library's user-statement dialog: a bottom sheet with the app's logo
 * and name, a title, the statement text (view id statement_text), a protocol text with links, an
 * agree button at the bottom and an exit button under it.
 */
public class COUIUserStatementDialog extends BottomSheetDialog {

    /** The two buttons of the dialog. */
    public interface OnButtonClickListener {
        void onBottomButtonClick();

        void onExitButtonClick();
    }

    /** Called when the user goes back while the dialog shows. */
    public interface OnBackInvokedLocalListener {
        void onBackInvoked();
    }

    private final LinearLayout contentView;
    private final ImageView logoView;
    private final TextView appNameView;
    private final TextView titleView;
    private final TextView statementView;
    private final TextView protocolView;
    private final Button bottomButton;
    private final Button exitButton;
    private OnButtonClickListener buttonClickListener;
    private OnBackInvokedLocalListener backListener;
    private boolean showInMaxHeight;

    public COUIUserStatementDialog(Context context) {
        super(context);
        int padding = dp(context, 24);
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setGravity(Gravity.CENTER_HORIZONTAL);
        contentView.setPadding(padding, padding, padding, padding);

        logoView = new ImageView(context);
        contentView.addView(logoView, new LinearLayout.LayoutParams(dp(context, 56), dp(context, 56)));
        appNameView = addText(context, 14);
        titleView = addText(context, 20);

        ScrollView scrollView = new ScrollView(context);
        LinearLayout scrolled = new LinearLayout(context);
        scrolled.setOrientation(LinearLayout.VERTICAL);
        statementView = new TextView(context);
        statementView.setId(R.id.statement_text);
        scrolled.addView(statementView);
        scrollView.addView(scrolled);
        contentView.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        protocolView = addText(context, 12);
        protocolView.setMovementMethod(LinkMovementMethod.getInstance());

        bottomButton = new Button(context);
        bottomButton.setOnClickListener(v -> {
            if (buttonClickListener != null) {
                buttonClickListener.onBottomButtonClick();
            }
        });
        contentView.addView(bottomButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        exitButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
        exitButton.setOnClickListener(v -> {
            if (buttonClickListener != null) {
                buttonClickListener.onExitButtonClick();
            }
        });
        contentView.addView(exitButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(contentView);
    }

    private TextView addText(Context context, int sizeSp) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        contentView.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    public View getContentView() {
        return contentView;
    }

    public void setLogoDrawable(Drawable drawable) {
        logoView.setImageDrawable(drawable);
    }

    public void setAppName(CharSequence name) {
        appNameView.setText(name);
    }

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
    }

    public void setStatement(CharSequence statement) {
        statementView.setText(statement);
    }

    public void setProtocolText(CharSequence text) {
        protocolView.setText(text);
    }

    public void setBottomButtonText(CharSequence text) {
        bottomButton.setText(text);
    }

    public void setExitButtonText(CharSequence text) {
        exitButton.setText(text);
    }

    /** Whether the sheet opens at its full height rather than collapsed. */
    public void setIsShowInMaxHeight(boolean maxHeight) {
        showInMaxHeight = maxHeight;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        buttonClickListener = listener;
    }

    public void setOnBackInvokedLocalListener(OnBackInvokedLocalListener listener) {
        backListener = listener;
    }

    @Override
    public void show() {
        if (showInMaxHeight) {
            getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            getBehavior().setSkipCollapsed(true);
        }
        super.show();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        if (backListener != null) {
            backListener.onBackInvoked();
        } else {
            super.onBackPressed();
        }
    }
}
