package com.heytap.nearx.cloudconfig

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.heytap.common.LogLevel
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the vendor's cloud-config SDK (com.heytap.nearx.cloudconfig.CloudConfigCtrl): one
 * control per product serves the values of the product's config codes to its subscribers. The
 * values come from a local source: the product's default asset files (builder g(); a file holds
 * the value of the product's config code), overridden by what is published for the product in
 * [Cloud], this device's in-memory config cloud. A publish bumps the product's version and reaches
 * live subscribers at once. A value is JSON (an object for one entity, an array for a list), read
 * with Gson; a value that does not parse goes to the subscriber's error callback.
 */
class CloudConfigCtrl private constructor(
    private val context: Context,
    private val productId: String,
    private val configCode: String,
    private val assets: List<String>,
    private val enabled: i7.b_2?
) {
    private val subscriptions = CopyOnWriteArrayList<Subscription<*>>()

    @Volatile
    private var version = 0

    private fun value(code: String): String? = Cloud.value(productId, code)
        ?: if (code == configCode) assets.firstNotNullOfOrNull { readAsset(it) } else null

    private fun readAsset(path: String): String? =
        runCatching { context.assets.open(path).bufferedReader().use { it.readText() } }.getOrNull()

    private fun deliverAll() {
        version = Cloud.version(productId)
        subscriptions.forEach { it.deliver() }
    }

    /** The query of one config code; b() gives its default, c() or d() its entity type. */
    fun C(code: String): Query<Any?> = Query(code, null, Any::class.java, false)

    /** The product and the version of its config held here. */
    fun Z(): Pair<String, Int> = productId to version

    /** The gateway reports [newVersion]: a newer one is fetched. */
    fun T(newVersion: Int) {
        if (newVersion > version) q()
    }

    /** Fetches the product's config again and delivers it; false while fetching is switched off. */
    fun q(): Boolean {
        if (enabled?.a() == false) return false
        deliverAll()
        return true
    }

    /** Stops the control: its subscribers get nothing more. */
    fun x() {
        subscriptions.clear()
        Cloud.controls.remove(this)
    }

    inner class Query<T> internal constructor(
        private val code: String,
        private val default: Any?,
        private val entity: Class<*>,
        private val list: Boolean
    ) {
        fun b(defaultValue: Any): Query<T> = Query(code, defaultValue, entity, list)

        fun b(defaultValue: List<Any?>): Query<T> = Query(code, defaultValue, entity, list)

        fun <R> c(cls: Class<R>): Query<R> = Query(code, default, cls, false)

        fun <R> d(cls: Class<R>): Query<List<R>> = Query(code, default, cls, true)

        fun m(scheduler: d7.g_2): Query<T> = this

        fun j(onNext: (T) -> Unit, onError: (Throwable) -> Unit): d7.a_2 {
            val subscription = Subscription(this, onNext, onError)
            subscriptions.add(subscription)
            subscription.deliver()
            return object : d7.a_2 {
                override fun dispose() {
                    subscriptions.remove(subscription)
                }
            }
        }

        @Suppress("UNCHECKED_CAST")
        internal fun read(): T {
            val json = value(code) ?: return default as T
            val type = if (list) TypeToken.getParameterized(List::class.java, entity).type else entity
            return Gson().fromJson<Any>(json, type) as T
        }
    }

    private inner class Subscription<T>(
        private val query: Query<T>,
        private val onNext: (T) -> Unit,
        private val onError: (Throwable) -> Unit
    ) {
        fun deliver() {
            val value = try {
                query.read()
            } catch (e: RuntimeException) {
                onError(e)
                return
            }
            onNext(value)
        }
    }

    /** The builder (obfuscated CloudConfigCtrl.a_2); the stand-in keeps what it serves from. */
    class a_2 {
        private var productId = ""
        private var configCode = ""
        private var assets: List<String> = emptyList()
        private var enabled: i7.b_2? = null

        fun a(env: t6.f_2) = this

        fun i(level: LogLevel) = this

        fun h(logHook: Any) = this

        fun l(productId: String) = apply { this.productId = productId }

        fun b(areaHost: t6.d_2) = this

        fun e(mapper: w6.f_2, vararg services: Class<*>) = apply {
            services.firstOrNull()?.let { configCode = mapper.a(it).first }
        }

        fun m(statistics: a7.a_2) = this

        fun g(vararg localAssets: String) = apply { assets = localAssets.toList() }

        fun o(retry: f7.a_2) = this

        fun k(networkSwitch: i7.b_2) = apply { enabled = networkSwitch }

        fun n(handler: Any) = this

        fun c(context: Context): CloudConfigCtrl =
            CloudConfigCtrl(context, productId, configCode, assets, enabled).also {
                it.version = Cloud.version(productId)
                Cloud.controls.add(it)
            }
    }

    /** The config cloud as this device sees it: the published values of each product, with versions. */
    object Cloud {
        private val values = ConcurrentHashMap<String, String>()
        private val versions = ConcurrentHashMap<String, Int>()
        internal val controls = CopyOnWriteArrayList<CloudConfigCtrl>()

        internal fun value(productId: String, code: String): String? = values["$productId/$code"]

        internal fun version(productId: String): Int = versions[productId] ?: 0

        /** Publishes the value (JSON) of a product's config code and delivers it to live subscribers. */
        @JvmStatic
        fun publish(productId: String, code: String, json: String) {
            values["$productId/$code"] = json
            versions.merge(productId, 1, Int::plus)
            controls.filter { it.productId == productId }.forEach { it.deliverAll() }
        }
    }
}
