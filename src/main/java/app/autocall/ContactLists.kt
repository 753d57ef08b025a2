/*
 * Filters incoming contacts against an existing list by number2, drops duplicates among them and
 * caps the count; both helpers compare entries by number2 alone.
 */
package app.autocall

private fun containsNumber(first: List<ContactEntry>, second: String): Boolean {
    return first.any { it.number2 == second }
}

// Adds valid contacts whose numbers are not yet present, trimming the result so the total stays within maxCount.
fun List<ContactEntry>.mergeContacts(
    contacts: List<ContactEntry>,
    maxCount: Int
): List<ContactEntry> {
    val uniqueNew = ArrayList<ContactEntry>()
    for (contact in contacts) {
        if (contact.isValid && !containsNumber(this, contact.number2)) {
            uniqueNew.add(contact)
        }
    }

    val deduplicated = dedupeContacts(uniqueNew)

    val total = this.size + deduplicated.size
    // Only the new entries are returned, trimmed from the end: with 3 existing, 4 new and maxCount
    // 5, needRemove is 2 and the first 2 new ones remain.
    val needRemove = total - maxCount

    return if (needRemove > 0) {
        deduplicated.dropLast(needRemove)
    } else {
        deduplicated
    }
}

private fun dedupeContacts(contacts: List<ContactEntry>): List<ContactEntry> {
    val result = ArrayList<ContactEntry>()
    for (contact in contacts) {
        if (!containsNumber(result, contact.number2)) {
            result.add(contact)
        }
    }
    return result
}
