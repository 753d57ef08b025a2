/*
 * Maps `hide` to GONE or VISIBLE; the JvmName lets Java call it as `ViewUtils.setViewVisibility`.
 */
@file:JvmName("ViewUtils")

package sos.ui

import android.view.View

fun setViewVisibility(view: View, hide: Boolean) {
    view.visibility = if (hide) View.GONE else View.VISIBLE
}
