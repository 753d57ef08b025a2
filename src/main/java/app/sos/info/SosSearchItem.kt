/*
 * Adds a search key, a title and optional keywords to SosItem; the keywords default to null.
 */
package app.sos.info

interface SosSearchItem : SosItem {

    val keywordIds: IntArray?
        get() = null
    val key: String
    val title: Int
}
