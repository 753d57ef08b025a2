/*
 * Turns plain statement text into a SpannableString whose phrases respond to taps. applySpans
 * attaches prebuilt clickable spans to the first occurrence of each map key. createClickableText
 * builds one span per phrase that runs the supplied lambda after the base span's own click
 * handling. Phrases that are not found in the text are skipped.
 */
package com.oplus.sos.utils

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import com.garberex.appcompat.statement.COUIStatementClickableSpan

class StatementSpans {

    companion object {
        @JvmStatic
        fun applySpans(
            detailStr: String,
            detailSpan: SpannableString,
            clickSpanMap: Map<String, COUIStatementClickableSpan>
        ) {
            for (key in clickSpanMap.keys) {
                val length = key.length
                // The case-sensitive search from index 0 finds only the first occurrence, so later
                // repeats of a phrase stay plain text.
                val indexOf = detailStr.indexOf(key, 0, false)
                if (indexOf < 0) continue
                detailSpan.setSpan(clickSpanMap[key], indexOf, indexOf + length, 33)
            }
        }

        @JvmStatic
        fun createClickableText(
            context: Context,
            originText: CharSequence,
            clickableTextSet: Set<Pair<String, () -> Unit>>
        ): SpannableString {
            val spannable = SpannableString(originText)

            clickableTextSet.forEach { clickable ->
                val start = originText.indexOf(clickable.first)
                val end = start + clickable.first.length
                // indexOf returns -1 for a missing phrase, which start >= 0 filters out. Example:
                // "Read the terms" with the phrase "terms" gives start 9 and end 14, which equals
                // the length.
                if (start >= 0 && end <= originText.length) {
                    spannable.setSpan(
                        // 可点击的Span，点击时执行 clickable 中的点击事件
                        object : COUIStatementClickableSpan(context) {
                            override fun onClick(widget: View) {
                                super.onClick(widget)
                                clickable.second()
                            }
                        }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
            return spannable
        }
    }
}
