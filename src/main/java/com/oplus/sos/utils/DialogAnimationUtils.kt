/*
 * Fills in a dialog's custom title text and ties the title animation to the dialog window's
 * lifetime, so it plays while the window is attached and is cancelled when the window detaches. A
 * null dialog, window or decor view makes the whole call do nothing.
 */
@file:JvmName("DialogAnimationUtils")

package com.oplus.sos.utils

import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.oplus.anim.EffectiveAnimationView

fun attachTitleAnimation(dialog: AlertDialog?, title: String) {
    dialog?.window?.decorView?.apply {
        val animationView = findViewById<EffectiveAnimationView>(com.oplus.sos.R.id.animation_view)
        findViewById<TextView>(com.oplus.sos.R.id.title_text)
            .text = title
        // A new listener is added on every call, so calling this twice on one dialog plays and
        // cancels the animation twice.
        viewTreeObserver?.addOnWindowAttachListener(object :
            ViewTreeObserver.OnWindowAttachListener {
            override fun onWindowAttached() {
                animationView?.playAnimation()
            }

            override fun onWindowDetached() {
                animationView?.cancelAnimation()
            }
        })
    }
}
