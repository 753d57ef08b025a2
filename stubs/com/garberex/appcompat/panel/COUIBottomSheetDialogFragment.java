package com.garberex.appcompat.panel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Stand-in for the vendor UI library's panel sheet: a Material BottomSheetDialogFragment whose
 * dialog is a COUIBottomSheetDialog showing one COUIPanelFragment at a time (the main panel first,
 * then whatever replacePanelFragment puts in its place). The current panel's key listener, outside
 * touch listener and drag listener act on the dialog.
 */
public class COUIBottomSheetDialogFragment extends BottomSheetDialogFragment {
    private final int containerId = View.generateViewId();
    private COUIPanelFragment mainPanelFragment;
    private COUIPanelFragment currentPanelFragment;

    public void setMainPanelFragment(COUIPanelFragment fragment) {
        this.mainPanelFragment = fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        COUIBottomSheetDialog dialog = new COUIBottomSheetDialog(requireContext(), getTheme());
        dialog.setOnKeyListener(this::onDialogKey);
        dialog.setOutSideViewTouchListener((v, event) -> {
            COUIPanelFragment panel = currentPanelFragment;
            if (panel != null && panel.getOutSideViewOnTouchListener() != null) {
                return panel.getOutSideViewOnTouchListener().onTouch(v, event);
            }
            if (event.getActionMasked() == android.view.MotionEvent.ACTION_UP && isCancelable()) {
                dismiss();
            }
            return true;
        });
        dialog.getBehavior().addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                COUIPanelFragment panel = currentPanelFragment;
                if (newState == BottomSheetBehavior.STATE_DRAGGING && panel != null
                        && panel.getPanelDragListener() != null
                        && panel.getPanelDragListener().onDragWhileEditing()) {
                    dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        return dialog;
    }

    private boolean onDialogKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
        COUIPanelFragment panel = currentPanelFragment;
        if (panel != null && panel.getDialogOnKeyListener() != null) {
            return panel.getDialogOnKeyListener().onKey(dialog, keyCode, event);
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setId(containerId);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mainPanelFragment != null && currentPanelFragment == null) {
            showPanel(mainPanelFragment);
        }
    }

    /** Puts the given panel in place of the one shown. */
    public void replacePanelFragment(COUIPanelFragment fragment) {
        showPanel(fragment);
    }

    private void showPanel(COUIPanelFragment fragment) {
        currentPanelFragment = fragment;
        getChildFragmentManager().beginTransaction().replace(containerId, fragment).commitNow();
        fragment.onShow(true);
    }

    /** Nudges the sheet to show that it stays open. */
    public void doFeedbackAnimation() {
        Dialog dialog = getDialog();
        if (dialog instanceof COUIBottomSheetDialog) {
            ((COUIBottomSheetDialog) dialog).doFeedbackAnimation();
        }
    }
}
