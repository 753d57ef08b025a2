/*
 * Supplies the pages of the settings header-guide pager. The page list is fixed at construction:
 * auto-start and enter-tips pages when OsVersionUtils.isSupported() is true, otherwise one
 * work-principle page. Every page uses the same item layout and view holder. onBindViewHolder
 * fills the image and title from the page's type, and for the work-principle page it may also show
 * an animated arrow. The title size is computed once and applied on each bind.
 */
package com.oplus.sos.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.garberex.appcompat.textutil.COUIChangeTextUtil
import com.oplus.sos.feature.SpecialFunction
import com.oplus.sos.helper.GuideArrowAnimateHelper
import com.oplus.sos.utils.OsVersionUtils

import common.DimenRes
import common.PrefStringRes

import satellite.BuildFlags
import satellite.DrawableRes
import satellite.IdRes
import satellite.LayoutRes
import satellite.StringRes

class SOSHelperSettingHeadGuideAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the image, title and arrow views of one inflated item, looked up once when the holder
     * is created.
     */
    inner class HeadGuideViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(IdRes.head_guide_image)
        val titleView: TextView = itemView.findViewById(IdRes.head_guide_title)
        val arrowView: ImageView = itemView.findViewById(IdRes.head_guide_arrow)
    }

    companion object {
        /**
         * These values are only stored in itemTypes; getItemViewType is not overridden, so every
         * page has view type 0 and shares one holder type.
         */
        const val TYPE_GUIDE_AUTO_START = 0
        const val TYPE_ENTER_TIPS = 1
        const val TYPE_WORK_PRINCIPLE = 2
    }
    /**
     * The order of this list is the page order, and its size is both getItemCount and the dot
     * count that SOSHelperSettingHeadGuidePreference shows.
     */
    private val itemTypes : List<Int>

    /**
     * getDimension returns pixels, so the result is applied with COMPLEX_UNIT_PX. It is taken from
     * the font scale in effect when the adapter is built, so a later font-scale change is not
     * picked up here.
     */
    private val textSize = COUIChangeTextUtil.getSuitableFontSize(
        context.resources.getDimension(DimenRes.head_guide_title_text_size),
        context.resources.configuration.fontScale, 4
    )
    init {
        // For example, a supported version gives two pages, [TYPE_GUIDE_AUTO_START,
        // TYPE_ENTER_TIPS], and an unsupported one gives a single page.
        itemTypes = if (OsVersionUtils.isSupported()) {
            listOf(TYPE_GUIDE_AUTO_START, TYPE_ENTER_TIPS)
        } else {
            listOf(TYPE_WORK_PRINCIPLE)
        }
    }

    override fun getItemCount(): Int = itemTypes.size

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns HeadGuideViewHolder.
        val headHolder = holder as HeadGuideViewHolder
        headHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        when (itemTypes[position]) {
            TYPE_GUIDE_AUTO_START -> {
                // BuildFlags picks the alternate image set; the title is the same either way.
                if (BuildFlags.useAlternateGuideImages()) {
                    headHolder.imageView.setImageDrawable(
                         context.getDrawable(
                            DrawableRes.img_guide_auto_start_alt
                        )
                    )
                } else {
                    headHolder.imageView.setImageDrawable(
                         context.getDrawable(
                            DrawableRes.img_guide_auto_start
                        )
                    )
                }
                headHolder.titleView.setText(
                    context.getString(
                        PrefStringRes.head_guide_auto_start
                    )
                )

            }

            TYPE_ENTER_TIPS -> {
                if (BuildFlags.useAlternateGuideImages()) {
                    headHolder.imageView.setImageDrawable(
                         context.getDrawable(
                            DrawableRes.img_guide_enter_tips_alt
                        )
                    )
                } else {
                    headHolder.imageView.setImageDrawable(
                     context.getDrawable(
                            DrawableRes.img_guide_enter_tips
                        )
                    )
                }
                headHolder.titleView.setText(
                    context.getString(
                        PrefStringRes.head_guide_enter_tips
                    )
                )
            }

            TYPE_WORK_PRINCIPLE -> {
                headHolder.imageView.setImageDrawable(
                     context.getDrawable(
                        DrawableRes.img_guide_work_principle
                    )
                )
                // The title is chosen at bind time from SpecialFunction.pressTimesToLaunchSOS: a
                // value of 3 selects the three-presses string, and any other value selects the
                // general one.
                headHolder.titleView.setText(
                    if (SpecialFunction.pressTimesToLaunchSOS == 3) {
                        context.getString(StringRes.head_guide_work_principle_three_presses)
                    } else {
                        context.getString(StringRes.head_guide_work_principle)
                    }
                )
                // When the arrow is disabled, its visibility is left as the layout defines it.
                // Each bind that shows the arrow creates a new GuideArrowAnimateHelper for it.
                if (!BuildFlags.isGuideArrowDisabled()) {
                    headHolder.arrowView.visibility = View.VISIBLE
                    GuideArrowAnimateHelper().bindToActivity(
                        headHolder.arrowView
                    )
                }
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val item = LayoutInflater.from(parent.context).inflate(LayoutRes.item_head_guide, parent, false)
        return HeadGuideViewHolder(item)
    }
}
