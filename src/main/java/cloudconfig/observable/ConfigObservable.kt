/*
 * Runs a query against the entity provider resolved for one config code and hands the results to a
 * QueryAdapter. executeQuery picks the provider's query method by the provider's type. Core
 * entities go through a converter whose condition maps are rewritten at most once per QueryParams
 * object. Any exception is logged and replaced by an empty result. Instances come from create,
 * because the constructor is protected; it returns the subscribing subclass when observable is
 * true.
 */
package cloudconfig.observable

import app.wire.QueryParams
import cloudconfig.api.EntityConverter
import cloudconfig.api.EntityProvider
import cloudconfig.api.MapTransform
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.bean.CoreEntity

open class ConfigObservable<T> protected constructor(
         private val cloudConfig: CloudConfigCtrl,
        val configCode: String
) {

    @Suppress("UNCHECKED_CAST")
    private val provider: EntityProvider<*> = cloudConfig.Q(configCode, 0) as EntityProvider<Any>

    protected val tag: String = "Observable[$configCode]"

    @Volatile
    private var transformedParams: QueryParams? = null

    @Suppress("UNCHECKED_CAST")
    private fun applyMapTransform(entityConverter: Any?, filters: MutableMap<String, String>?) {
        // Only a non-empty map is touched, and only when the converter implements MapTransform.
        // The map is rewritten in place, so the caller's QueryParams carries the transformed
        // entries afterwards.
        if (!filters.isNullOrEmpty() && entityConverter is MapTransform) {
            val transformed = entityConverter.transformMap(filters) as Map<String, String>
            filters.clear()
            filters.putAll(transformed)
        }
    }

    private fun <ResultT> createConverter(queryParams: QueryParams, resultType: Class<ResultT>): EntityConverter<ResultT, Any?>? {
        val entityConverter = cloudConfig.z(resultType, queryParams.entityType)
        // With both condition maps null or empty there is nothing to rewrite, so the converter is
        // returned unchanged.
        if (queryParams.conditions.isNullOrEmpty() && queryParams.extraConditions.isNullOrEmpty()) {
            return entityConverter
        }
        // The maps are transformed in place, once per query: a query that runs again on a state
        // event keeps its maps as they are.
        if (transformedParams !== queryParams) {
            applyMapTransform(entityConverter, queryParams.conditions)
            applyMapTransform(entityConverter, queryParams.extraConditions)
            transformedParams = queryParams
        }
        return entityConverter
    }

    open fun <R> queryEntities(queryParams: QueryParams, adapter: QueryAdapter = QueryAdapter.DEFAULT_ADAPTER): R = executeQuery(queryParams, adapter)

    @Suppress("UNCHECKED_CAST")
    protected fun <R> executeQuery(queryParams: QueryParams, adapter: QueryAdapter): R {
        return try {
            val results = when (val it = provider) {
                is HostEvictListener -> {
                    val converter = createConverter(queryParams, CoreEntity::class.java)
                    // Null entities are dropped. An entity is kept unconverted when there is no
                    // converter or when its conversion yields null.
                    it.queryCoreEntities(queryParams).filterNotNull().map { converter?.convert(it) ?: it }
                }
                is ManifestFileProvider -> {
                    it.queryEntities(queryParams)
                }
                is LocationReportData -> {
                    it.queryFileEntities(queryParams)
                }
                else -> { listOf() }
            }
            cloudConfig.G().info("Query[$configCode]",
                "\n$queryParams, \nEntityProvider：${provider.javaClass.simpleName}, \nQueryResult：$results")
            adapter.adapt<T, R>(queryParams, results as List<T>)
        } catch (throwable: Exception) {
            cloudConfig.G().error("Query[$configCode]", "query entities failed , reason is $throwable")
            adapter.adapt<T, R>(queryParams, emptyList())
        }
    }

    companion object {

        fun <T> create(cloudConfig: CloudConfigCtrl,
                configCode: String,
                observable: Boolean): ConfigObservable<T> {
            return if (observable) {
                return SubscribedConfigObservable(cloudConfig, configCode)
            } else {
                ConfigObservable<T>(
                        cloudConfig, configCode
                )
            }
        }
    }
}
