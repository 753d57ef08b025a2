package com.garberex.component.responsiveui.status;

/**
 * Stand-in for the vendor responsive-UI library's folding state of the device.
 */
public enum FoldingState {
    FOLD,
    UNFOLD,
    UNKNOWN
}
