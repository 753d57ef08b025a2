package firstaid

import android.graphics.Color
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceGroupAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * The first-aid editing list's adapter: the preference list, which can also find a row by its key
 * and light a row up for a moment (to point at a required field left empty).
 */
class HighLightAdapter(preferenceGroup: PreferenceGroup) : PreferenceGroupAdapter(preferenceGroup) {

    /** The row of the preference with this key, or RecyclerView.NO_POSITION. */
    fun getPreferencePosition(key: String): Int = getPreferenceAdapterPosition(key)

    fun highlightItem(holder: RecyclerView.ViewHolder) {
        val row = holder.itemView
        val background = row.background
        row.setBackgroundColor(HIGHLIGHT_COLOR)
        row.postDelayed({ row.background = background }, HIGHLIGHT_MILLIS)
    }

    companion object {
        private val HIGHLIGHT_COLOR = Color.argb(0x40, 0xFF, 0xC1, 0x07)
        private const val HIGHLIGHT_MILLIS = 1000L
    }
}
