/*
 * Builds and shows two confirmation dialogs that share one recipe: a title, a message that may
 * hold links, a cancel button and a confirm button. Neither dialog can be dismissed by tapping
 * outside it. The statement dialog builds clickable spans from a set of string-and-action pairs,
 * while the titled dialog takes a message that is already styled. In both, the link movement
 * method is set on the message view after show(), because the dialog's views can be found only
 * once it has been built. Without that method, the spans in the message would not react to taps.
 */
package com.oplus.sos.utils

import android.content.Context
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garberex.appcompat.statement.COUILinkMovementMethod

internal class StatementDialogFactory {

    /**
     * StatementSpans.createClickableText attaches the action from each pair in clickableTextSet to
     * that pair's string. The cancel and positive listeners go straight to the two buttons.
     */
    fun showStatementDialog(
        context: Context,
        statementText: CharSequence,
        clickableTextSet: Set<Pair<String, () -> Unit>>,
        cancelClickListener: DialogInterface.OnClickListener,
        positiveClickListener: DialogInterface.OnClickListener,
    ): AlertDialog = CustomAlertDialogBuilder(context)
        .setTitle(context.getString(labels.R.string.pref_emergency_contact_description_title))
        .setMessage(StatementSpans.createClickableText(context, statementText, clickableTextSet))
        .setNegativeButton(
            context.getString(labels.R.string.pref_security_notice_dialog_cancel_text),
            cancelClickListener
        )
        .setPositiveButton(
            context.getString(labels.R.string.g_update_button_label),
            positiveClickListener
        )
        .setHasMessageMerge(true)
        .show()
        .apply { setCanceledOnTouchOutside(false) }
        .also { it.findViewById<TextView>(android.R.id.message)?.movementMethod = COUILinkMovementMethod }

    /**
     * The caller supplies both the title and the formatted message, and the buttons use different
     * labels from the statement dialog.
     */
    fun showTitledDialog(
        context: Context,
        titleStr: String,
        spannableStringBuilder: CharSequence,
        cancelClickListener: DialogInterface.OnClickListener,
        positiveClickListener: DialogInterface.OnClickListener,
    ): AlertDialog =
        CustomAlertDialogBuilder(context)
            .setTitle(titleStr)
            .setMessage(spannableStringBuilder)
            .setNegativeButton(
                context.getString(labels.R.string.g_dont_use_label),
                cancelClickListener
            )
            .setPositiveButton(context.getString(labels.R.string.pref_learn_more), positiveClickListener)
            .setHasMessageMerge(true)
            .show()
            .apply { setCanceledOnTouchOutside(false) }
            .also { it.findViewById<TextView>(android.R.id.message)?.movementMethod = COUILinkMovementMethod }

}
