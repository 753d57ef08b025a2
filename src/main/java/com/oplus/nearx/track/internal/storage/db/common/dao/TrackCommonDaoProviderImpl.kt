/*
 * Implements AppStorage in the client process by forwarding each read and write through
 * ContentResolver.call to the provider at CommonProviderUri.CONTENT_URI, with data carried in
 * Bundles. Each method name string and Bundle key must match what the provider's call dispatch
 * expects, and configs and id lists cross the boundary as JSON strings. Every call is wrapped in
 * runCatching, so failures are only written to the debug log and reads return null instead of
 * throwing.
 */
package com.oplus.nearx.track.internal.storage.db.common.dao

import android.content.Context
import android.os.Bundle
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import trackprovider.CommonProviderUri
import app.device.util.LogManager
import logging.debugLog
import app.storage.AppStorage
import utils.getLongArraySafely
import utils.getStringSafely

class TrackCommonDaoProviderImpl(private val context: Context) : AppStorage {

    companion object {
        private const val TAG = "TrackCommonDaoRemoteProxy"
    }

    /**
     * Returns null when the provider sends back no Bundle, when the Bundle has no appIdsArray
     * entry, or when the call throws; otherwise the LongArray is boxed into Array<Long>.
     */
    override fun getAllAppIds(): Array<Long>? {
        kotlin.runCatching {
            // runCatching is inline, so this return exits getAllAppIds directly and the trailing
            // return null is reached only after a failure.
            return context.contentResolver.call(CommonProviderUri.CONTENT_URI, "queryAppIds", null, null)?.run {
                getLongArraySafely("appIdsArray")?.toTypedArray()
            }
        }.onFailure {
            LogManager.getLogger().debugLog(TAG, "queryAppIds: error=$it")
        }
        return null
    }

    /**
     * A null Bundle returns null at once; otherwise the appConfig JSON string is parsed with
     * AppConfig.fromJson.
     */
    override fun getAppConfig(appId: Long): AppConfig? {
        kotlin.runCatching {
            val bundle = context.contentResolver.call(CommonProviderUri.CONTENT_URI, "queryAppConfig", null, Bundle().apply {
                putLong("appId", appId)
            }) ?: return null
            return bundle.getStringSafely("appConfig")?.let {
                AppConfig.fromJson(it)
            }
        }.onFailure {
            LogManager.getLogger().debugLog(TAG, "queryAppConfig: error=$it")
        }
        return null
    }

    /**
     * The Bundle returned by the provider is ignored, so a failed save shows up only in the debug
     * log.
     */
    override fun saveAppIds(appIds: AppIds) {
        kotlin.runCatching {
            context.contentResolver.call(CommonProviderUri.CONTENT_URI, "saveAppIds", null, Bundle().apply {
                putString("appIds", AppIds.toJson(appIds).toString())
            })
        }.onFailure {
            LogManager.getLogger().debugLog(TAG, "saveAppIds: error=$it")
        }
    }

    override fun updateAppConfig(appConfig: AppConfig) {
        kotlin.runCatching {
            context.contentResolver.call(CommonProviderUri.CONTENT_URI, "saveAppConfig", null, Bundle().apply {
                putString("appConfig", AppConfig.toJson(appConfig).toString())
            })
        }.onFailure {
            LogManager.getLogger().debugLog(TAG, "saveAppConfig: error=$it")
        }
    }

    /**
     * Sends the same appConfig key as updateAppConfig but under the saveCustomHead method name,
     * which the provider routes to upsertAppConfig instead of updateAppConfig.
     */
    override fun upsertAppConfig(appConfig: AppConfig) {
        kotlin.runCatching {
            context.contentResolver.call(CommonProviderUri.CONTENT_URI, "saveCustomHead", null, Bundle().apply {
                putString("appConfig", AppConfig.toJson(appConfig).toString())
            })
        }.onFailure {
            LogManager.getLogger().debugLog(TAG, "saveCustomHead: error=$it")
        }
    }
}
