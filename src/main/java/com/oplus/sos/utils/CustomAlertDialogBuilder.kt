/*
 * Builds dialogs through the parent builder and, in show(), passes each shown dialog to
 * DialogLifecycleObserver.attachTo before returning it. The three constructors only forward their
 * arguments to the parent.
 */
package com.oplus.sos.utils

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.sos.ui.DialogLifecycleObserver

class CustomAlertDialogBuilder : COUIAlertDialogBuilder {

    constructor(context: Context) : super(context)

    override fun show(): AlertDialog {
        val dialog = super.show()
        DialogLifecycleObserver.attachTo(dialog)  // 自动绑定生命周期
        return dialog
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    constructor(context: Context, themeResId: Int, isPreloadFont: Int) : super(
        context,
        themeResId,
        isPreloadFont
    )
}
