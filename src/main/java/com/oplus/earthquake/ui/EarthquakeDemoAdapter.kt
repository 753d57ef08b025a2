/*
 * Shows exactly two fixed demo items in a RecyclerView, each with a title, a summary and an icon
 * chosen by position. onCreateViewHolder inflates one item layout per holder, and ItemViewHolder
 * limits font scaling on both text views when it is created. onBindViewHolder fills in the content
 * and then posts a relayout of the summary view.
 */
package com.oplus.earthquake.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.textutil.COUIChangeTextUtil
import res.AppStrings
import res.R

class EarthquakeDemoAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The count is fixed at 2; any position other than 0 is bound as the second item.
     */
    override fun getItemCount() = 2

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates ItemViewHolder.
        val viewHolder = holder as ItemViewHolder
        if (position == 0) {
            viewHolder.titleView.text = context.getString(AppStrings.demo_first_title)
            viewHolder.descriptionView.text = context.getString(AppStrings.demo_first_summary)
            viewHolder.iconView.setImageDrawable(context.getDrawable(R.drawable.demo_first_icon))
        } else {
            viewHolder.titleView.text = context.getString(AppStrings.demo_second_title)
            viewHolder.descriptionView.text = context.getString(AppStrings.demo_second_summary)
            viewHolder.iconView.setImageDrawable(context.getDrawable(R.drawable.demo_second_icon))
        }
        // post defers the layout request until the view's message queue runs it, after the current
        // binding, so the summary is measured again with its new text.
        viewHolder.descriptionView.post { relayoutItem(holder) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.earthquake_demo_item, parent, false)
        return ItemViewHolder(view)
    }

    companion object {
        /**
         * Takes the general holder type and casts it, matching the posted lambda.
         */
        private fun relayoutItem(holder: RecyclerView.ViewHolder) {
            (holder as ItemViewHolder).descriptionView.requestLayout()
        }
    }


    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.demo_item_title)
        val descriptionView: TextView = itemView.findViewById(R.id.demo_item_summary)
        val iconView: ImageView = itemView.findViewById(R.id.demo_item_icon)

        init {
            // 适配字体变化为3档
            COUIChangeTextUtil.adaptFontSize(titleView, 3)
            COUIChangeTextUtil.adaptFontSize(descriptionView, 3)
        }
    }
}
