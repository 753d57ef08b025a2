/*
 * Serves a ContentProvider whose only working entry point is call(). It lazily loads every
 * PublicCapability service on first use and passes the method, argument and extras to the first
 * capability whose canHandle accepts the method. Query, insert, update, delete and getType do
 * nothing and return null or 0.
 */
package com.oplus.sos.voicecapability

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.util.Log
import capability.PublicCapability
import com.oplus.sos.utils.ServiceLoaderUtil

open class PublicCapabilityContentProvider : ContentProvider() {
    /**
     * Loaded on the first call() that reads capabilities, not in onCreate. Kotlin's default lazy
     * is synchronized, so concurrent first calls share one load.
     */
    private val capabilitiesLazy = lazy {
        ServiceLoaderUtil.loadAllServices(PublicCapability::class.java)
    }
    override fun delete(p0: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun getType(p0: Uri): String? {
        return null
    }

    override fun insert(p0: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun onCreate(): Boolean {
        return true
    }

    override fun query(
        p0: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun update(
        p0: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        runCatching {
            capabilities.forEach { capability ->
                if(capability.canHandle(method)) {
                    // This return exits call() itself because forEach and runCatching are inline,
                    // so capabilities after the first match are never asked.
                    return capability.handle(method, arg, extras)
                }
            }
        }.onFailure {
            Log.d("PublicCapabilitiesContentProvider", "call, err, ${it.message}")
            // Any exception from loading, canHandle or handle ends up here. The caller then gets a
            // Bundle holding 101 under apiproxy_biz_code instead of the exception.
            return Bundle().apply { putInt("apiproxy_biz_code", 101) }
        }
        // Reached only when no capability accepts the method.
        return super.call(method, arg, extras)
    }

    private val capabilities: List<PublicCapability>
        get() = capabilitiesLazy.value

    companion object
}
