/*
 * Builds and shows COUISnackBar messages with an optional action button. showSnackBar does the
 * work. showSnackBarWithAction fixes the duration at 5000 and uses no offset, and it wraps a
 * Runnable in RunnableClickListener.
 */
package com.oplus.sos.utils

import android.view.View
import com.garberex.appcompat.snackbar.COUISnackBar

object SnackBarUtil {

    @JvmStatic
    private fun toClickListener(action: Runnable?): View.OnClickListener {
        return RunnableClickListener(action)
    }

    @JvmStatic
    fun showSnackBar(
        parentView: View?,
        textContent: String?,
        duration: Int,
        snackBarYOffset: Int,
        actionText: String?,
        listener: View.OnClickListener?
    ): COUISnackBar {
        // A negative offset picks the overload without an offset, while 0 or above is passed on. A
        // null parentView or textContent throws NullPointerException here.
        val snackbar =
            if (snackBarYOffset >= 0) COUISnackBar.make(parentView!!, textContent!!, duration, snackBarYOffset)
            else COUISnackBar.make(parentView!!, textContent!!, duration)
        snackbar.setOnAction(actionText, listener)
        snackbar.show()
        return snackbar
    }

    /**
     * 显示带按钮的Snackbar，长时长。
     * @param parentView 父布局view
     * @param content 内容
     * @param actionTxt 按钮文案
     * @param action 点击
     */
    @JvmStatic
    fun showSnackBarWithAction(parentView: View?, content: String?, actionTxt: String?, action: Runnable?): COUISnackBar {
        // The -1 offset selects the no-offset branch of showSnackBar.
        return showSnackBar(parentView, content
                , 5000, -1, actionTxt
                , toClickListener(action))
    }

    class RunnableClickListener(private val action: Runnable?) : View.OnClickListener {
        override fun onClick(v: View) {
            // A null action makes the click do nothing.
            action?.run()
        }
    }
}
