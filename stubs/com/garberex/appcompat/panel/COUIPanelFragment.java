package com.garberex.appcompat.panel;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garberex.appcompat.toolbar.COUIToolbar;

/**
 * Stand-in for the vendor UI library's panel page: a fragment shown inside a
 * COUIBottomSheetDialogFragment, laid out as a drag handle, a toolbar and a content container
 * (getContentResId) into which the page puts its child fragment. The page's outside-touch, drag
 * and key listeners are read by the bottom sheet that hosts it.
 */
public class COUIPanelFragment extends Fragment {

    /** Called when the hosting sheet is dragged; true keeps the sheet where it is. */
    public interface PanelDragListener {
        boolean onDragWhileEditing();
    }

    /** Called when back is invoked on the page. */
    public interface OnBackInvokedLocalListener {
        void onBackInvoked();
    }

    private final int contentResId = View.generateViewId();
    private COUIToolbar toolbar;
    private View dragView;
    private View.OnTouchListener outSideViewOnTouchListener;
    private PanelDragListener panelDragListener;
    private DialogInterface.OnKeyListener dialogOnKeyListener;
    private OnBackInvokedLocalListener onBackInvokedLocalListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        dragView = new View(inflater.getContext());
        dragView.setBackgroundColor(0x33000000);
        LinearLayout.LayoutParams dragParams = new LinearLayout.LayoutParams(dp(32), dp(4));
        dragParams.gravity = Gravity.CENTER_HORIZONTAL;
        dragParams.topMargin = dp(8);
        root.addView(dragView, dragParams);
        toolbar = new COUIToolbar(inflater.getContext());
        toolbar.setVisibility(View.GONE);
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(inflater.getContext());
        content.setId(contentResId);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /** Builds the page once its view exists. */
    public void initView(View panelView) {
    }

    /** Called by the hosting sheet each time this page is shown. */
    public void onShow(Boolean isShow) {
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                requireContext().getResources().getDisplayMetrics());
    }

    public COUIToolbar getToolbar() {
        return toolbar;
    }

    public void setToolbar(COUIToolbar toolbar) {
        this.toolbar = toolbar;
    }

    public View getDragView() {
        return dragView;
    }

    public int getContentResId() {
        return contentResId;
    }

    public View.OnTouchListener getOutSideViewOnTouchListener() {
        return outSideViewOnTouchListener;
    }

    public void setOutSideViewOnTouchListener(View.OnTouchListener listener) {
        this.outSideViewOnTouchListener = listener;
    }

    public PanelDragListener getPanelDragListener() {
        return panelDragListener;
    }

    public void setPanelDragListener(PanelDragListener listener) {
        this.panelDragListener = listener;
    }

    public DialogInterface.OnKeyListener getDialogOnKeyListener() {
        return dialogOnKeyListener;
    }

    public void setDialogOnKeyListener(DialogInterface.OnKeyListener listener) {
        this.dialogOnKeyListener = listener;
    }

    public void setOnBackInvokedLocalListener(OnBackInvokedLocalListener listener) {
        this.onBackInvokedLocalListener = listener;
    }
}
