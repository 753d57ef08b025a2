/*
 * Turns every SosSearchItem found through ServiceLoaderUtil into a MatrixCursor row laid out like
 * IndexablesColumns.RAW_COLUMNS. The items are loaded on the first fillCursor call, and that list
 * is reused afterwards. String resource ids are turned into text through the application instance.
 */
package app.sos.info

import android.database.MatrixCursor
import com.oplus.sos.SOSHelperApp
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.ServiceLoaderUtil
import indexables.IndexablesColumns

object SearchDataHelper {

    /**
     * Kotlin's lazy is synchronized by default, so concurrent first calls still share one
     * successful loadItems result.
     */
    private val itemsLazy: Lazy<List<SosSearchItem>> = lazy {
        loadItems()
    }

    /**
     * A null item or a null cursor makes the call a no-op.
     */
    fun addSearchRow(item: SosSearchItem?, cursor: MatrixCursor?) {
        if (item == null) return
        cursor ?: return
        // Fills the raw search index columns by position; all other columns stay null
        cursor.addRow(Array<Any?>(IndexablesColumns.RAW_COLUMNS.size) {
            // These indexes must match positions in IndexablesColumns.RAW_COLUMNS, which also
            // sets the array size.
            when (it) {
                12 -> item.key
                1 -> SOSHelperApp.getInstance().getString(item.title)
                6 -> joinStrings(item.titleIds)
                8 -> item.icon
                9 -> item.action
                10 -> item.packageName
                11 -> item.className
                // A null keyword array leaves column 5 null rather than holding an empty string.
                5 -> item.keywordIds?.let { ids -> joinStrings(ids) }
                else -> null
            }
        })
    }

    fun fillCursor(cursor: MatrixCursor): MatrixCursor {
        getItems().forEach { item ->
            addSearchRow(item, cursor)
        }
        return cursor
    }

    /**
     * Joins the resolved strings with ';' and adds no trailing separator. For example, ids for
     * "A", "B" and "C" give "A;B;C", and an empty array gives "".
     */
    private fun joinStrings(ids: IntArray): String {
        val sb = StringBuilder()
        val size = ids.size
        for (i in 0 until size) {
            val id = ids[i]
            sb.append(SOSHelperApp.getInstance().getString(id))
            if (i != size - 1) {
                sb.append(";")
            }
        }
        return sb.toString()
    }

    private fun getItems(): List<SosSearchItem> {
        return itemsLazy.value
    }

    /**
     * Logs the item count and how many milliseconds loading took.
     */
    private fun loadItems(): List<SosSearchItem> {
        val start = System.currentTimeMillis()
        val services = ServiceLoaderUtil.loadAllServices(SosSearchItem::class.java)
        LogUtil.logDebugTagged(
            "SearchDataHelper", "ISearchData size: ${services.size}, load cost:${
                System.currentTimeMillis() - start
            }"
        )
        return services
    }
}
