/*
 * Dismisses a dialog when the activity hosting it is destroyed. attachTo adds the observer to that
 * activity's lifecycle when the dialog's decor view is attached to a window and removes it on
 * detach, so the observer stays registered only while the dialog window is attached.
 */
package com.oplus.sos.ui

import android.app.Dialog
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.oplus.sos.utils.findActivity

class DialogLifecycleObserver(
    private val dialog: Dialog
) : DefaultLifecycleObserver {

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // The isShowing check skips dismissing a dialog that is already hidden.
        if (dialog.isShowing) dialog.dismiss()
    }

    companion object {
        fun attachTo(dialog: Dialog) {
            val observer = DialogLifecycleObserver(dialog)
            dialog.window?.decorView?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // If the context does not resolve to an activity that is a LifecycleOwner,
                    // nothing is registered.
                    val owner = findActivity(v.context) as? LifecycleOwner
                    owner?.lifecycle?.addObserver(observer)
                }
                override fun onViewDetachedFromWindow(v: View) {
                    val owner = findActivity(v.context) as? LifecycleOwner
                    owner?.lifecycle?.removeObserver(observer)
                }
            })
        }
    }
}
