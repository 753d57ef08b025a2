/*
 * Reads the theme's windowBackground attribute as a resource id and turns it into a colour int
 * when the resource is a colour, a ColorDrawable, or a StateListDrawable whose first state is a
 * ColorDrawable.
 */
package com.oplus.sos.utils

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable

/**
 * Utility class for window background-related operations
 */
object WindowBackgroundUtils {
    
    /**
     * Get the window background color of an activity
     */
    @JvmStatic
    fun getWindowBgColor(activity: Activity): Int? {
        var result: Int? = null
        val id = getWindowBgResId(activity)
        // An id of 0 means the attribute is not a resource reference, so the result stays null.
        if (id != 0) {
            val res = activity.resources
            val resourceType = res.getResourceTypeName(id)
            val resName = res.getResourceName(id)
            if ("color" == resourceType) {
                 result = res.getColor(id, activity.theme)
            }else if ("drawable" == resourceType) {
                val dra = res.getDrawable(id, activity.theme)
                if (dra is ColorDrawable) {
                    result = dra.color

                } else if (dra is StateListDrawable) {
                    // Only state 0 is read, so the other states' colours are ignored.
                    if (dra.stateCount > 0) {
                        val drax = dra.getStateDrawable(0)
                        if (drax is ColorDrawable) {
                            result = drax.color
                        }                   }
                }
            }
        }
        return result
    }
    
    /**
     * Get the resource ID of the window background
     */
    @JvmStatic
    fun getWindowBgResId(activity: Activity): Int {
        // use closes the TypedArray after the id is read; 0 is returned when the attribute holds
        // no reference.
        return activity.theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowBackground)).use {
            it.getResourceId(0, 0)
        }
    }
}
