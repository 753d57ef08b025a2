package cloudconfig.observable

import app.wire.QueryParams

/**
 * Turns a raw result list into the caller's return type. For a null or empty result, the default
 * adapter substitutes defaultValue, wrapped in a list unless it already is one. It returns the
 * whole list when returnType is List, otherwise the first element or null.
 */
interface QueryAdapter {

    fun <ResultT, ReturnT> adapt(queryParams: QueryParams, results: List<ResultT>?): ReturnT

    companion object {
        val DEFAULT_ADAPTER = object : QueryAdapter {

            @Suppress("UNCHECKED_CAST")
            override fun <ResultT, ReturnT> adapt(queryParams: QueryParams, results: List<ResultT>?): ReturnT {
                val values = if (results.isNullOrEmpty()) toList(queryParams.defaultValue) else results
                return if (List::class.java == queryParams.returnType) {
                    values as ReturnT
                } else {
                    if (values.isNullOrEmpty()) {
                        return null as ReturnT
                    }
                    values[0] as ReturnT
                }
            }

            private fun toList(obj: Any?): List<*>? = obj?.let {
                if (it is List<*>) it else listOf(it)
            }
        }
    }
}
