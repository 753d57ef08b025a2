package query

/** A query of storage.TrackDatabase: the WHERE clause, the ORDER BY clause and the row limit. */
data class QueryOptions(
    val selection: String? = null,
    val orderBy: String? = null,
    val limit: Int? = null
)
