/*
 * Declares a bottom sheet dialog fragment that adds no behaviour.
 */
package com.oplus.sos.ui

import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment

class CustomBottomSheetDialogFragment : COUIBottomSheetDialogFragment()
