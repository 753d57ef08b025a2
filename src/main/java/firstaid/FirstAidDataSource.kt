/*
 * Contract for supplying string arrays, strings and a background drawable by resource ID.
 */
package firstaid

import android.graphics.drawable.GradientDrawable

interface FirstAidDataSource {
    fun getStringArray(resId: Int): Array<String>
    fun getBackground(): GradientDrawable
    fun getString(resId: Int): String
}
