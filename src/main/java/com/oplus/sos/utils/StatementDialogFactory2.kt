/*
 * Builds a non-cancellable user statement dialog with this app's logo, name and button texts plus
 * the caller's title, statement and protocol text. It then sets the statement text's direction to
 * follow the locale, and returns the dialog without showing it.
 */
package com.oplus.sos.utils

import android.content.Context
import android.text.SpannableString
import android.view.View
import android.widget.TextView
import com.garberex.appcompat.statement.COUIUserStatementDialog
import mh.CoUiIds
import oc.PrefStringRes
import oc.SosIcons

class StatementDialogFactory2 {

    fun createUserStatementDialog(
        context: Context,
        titleStr: String,
        statementStr: String,
        protocolSpan: SpannableString
    ): COUIUserStatementDialog {
        val coUIUserStatementDialog = COUIUserStatementDialog(context)
        coUIUserStatementDialog.setLogoDrawable(context.getDrawable(SosIcons.logo))
        coUIUserStatementDialog.setAppName(
            context.getString(
                PrefStringRes.appName
            )
        )
        coUIUserStatementDialog.setTitleText(titleStr)
        coUIUserStatementDialog.setBottomButtonText(
            context.getString(
                PrefStringRes.bottomButton
            )
        )
        coUIUserStatementDialog.setExitButtonText(
            context.getString(
                PrefStringRes.exitButton
            )
        )
        coUIUserStatementDialog.setStatement(statementStr)
        coUIUserStatementDialog.setProtocolText(protocolSpan)
        // setCanceledOnTouchOutside(false) means an outside tap does not close it.
        coUIUserStatementDialog.setIsShowInMaxHeight(false)
        coUIUserStatementDialog.setCanceledOnTouchOutside(false)
        // Sets the statement TextView's text direction from the locale rather than from the first
        // characters of the text, so right-to-left locales lay it out consistently. If the content
        // view or the TextView is missing, it returns without changing anything.
        fun fixRtlForStatementDialog(dialog: COUIUserStatementDialog) {
            val root = dialog.getContentView() ?: return
            val statementText = root.findViewById<TextView>(CoUiIds.statementText) ?: return
            statementText.textDirection = View.TEXT_DIRECTION_LOCALE
        }
        fixRtlForStatementDialog(coUIUserStatementDialog)
        return coUIUserStatementDialog
    }

}
