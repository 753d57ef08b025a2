/*
 * Serves the cross-process side of AppConfig and AppIds storage: requests arrive only through
 * call, are routed by method name to a private handler, and are answered with Bundles. Handlers
 * read JSON or an appId from the extras, delegate to the AppStorage obtained lazily from
 * StorageFactory.getCommonDao, and turn results back into JSON or a LongArray. The standard
 * insert, query, update, delete and getType entry points do no work and return null or 0.
 */
package com.oplus.nearx.track.internal.storage.db.common.dao

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.nearx.track.internal.storage.BaseStorageProvider
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import factory.StorageFactory
import app.device.util.LogManager
import logging.debugLog
import org.json.JSONException
import app.storage.AppStorage
import utils.getLongSafely
import utils.getStringSafely

/**
 * <p>
 * 功能描述：
 * 1. 对外提供给Client的数据缓存服务：[AppConfig]，[AppIds]记录
 * </p>
 */
class TrackCommonProvider : BaseStorageProvider() {

    /**
     * Created on first use, so the storage is not obtained until the first request that needs it
     * arrives.
     */
    private val commonDao: AppStorage by lazy {
        StorageFactory.getCommonDao()
    }

    companion object {
        private const val TAG = "TrackCommonProvider"
    }

    /** <----------------------------------------------{@link AppConfig}------------------------------------------------> */
    /**
     * 查询保存在对应{@code appId}上的{@link AppConfig}配置信息
     */
    @Throws(JSONException::class)
    private fun queryAppConfig(extras: Bundle?): Bundle? {
        if (null == extras) {
            return null
        }
        val appId = extras.getLongSafely("appId")

        LogManager.getLogger().debugLog(TAG, "queryAppConfig: appId=$appId")

        // Returns null when nothing is stored for the appId; a stored config comes back as a
        // Bundle holding its JSON under appConfig, which the client parses with
        // AppConfig.fromJson.
        commonDao.getAppConfig(appId)?.let {
            // toJson can throw the declared JSONException; call catches it and turns it into a
            // null result.
            val result = AppConfig.toJson(it).toString()

            LogManager.getLogger().debugLog(TAG, "queryAppConfig: result=$result")

            return Bundle().apply {
                putString("appConfig", result)
            }
        } ?: return null
    }

    /**
     * 保存{@link AppConfig}到数据库中
     */
    private fun saveAppConfig(extras: Bundle?): Bundle? {
        if (null == extras) {
            return null
        }
        val json = extras.getStringSafely("appConfig")
        // A missing appConfig key, or JSON that fromJson cannot turn into a config, is skipped
        // without writing anything.
        json?.let {
            LogManager.getLogger().debugLog(TAG, "saveAppConfig: appConfigJson=$it")
            AppConfig.fromJson(it)?.let { config ->
                commonDao.updateAppConfig(config)
            }
        }
        // The result is null on every path, so the caller cannot tell whether the save happened.
        return null
    }

    /**
     * 保存{@link AppConfig}到数据库中
     */
    private fun saveCustomHead(extras: Bundle?): Bundle? {
        if (null == extras) {
            return null
        }
        val json = extras.getStringSafely("appConfig")
        json?.let {
            LogManager.getLogger().debugLog(TAG, "saveCustomHead: appConfigJson=$it")
            // Differs from saveAppConfig only in calling upsertAppConfig rather than
            // updateAppConfig.
            AppConfig.fromJson(it)?.let { config ->
                commonDao.upsertAppConfig(config)
            }
        }
        return null
    }

    /** <----------------------------------------------{@link AppIds}------------------------------------------------> */
    /**
     * 查询所有保存的{@link AppIds}
     */
    private fun queryAppIds(): Bundle? {
        // The stored ids arrive as Array<Long> and are unboxed with toLongArray so the client can
        // read them back under appIdsArray.
        commonDao.getAllAppIds()?.let {
            LogManager.getLogger().debugLog(TAG, "queryAppIds: result=$it")

            return Bundle().apply {
                putLongArray("appIdsArray", it.toLongArray())
            }
        } ?: return null
    }

    /**
     * 保存{@link AppIds}到数据库中
     */
    private fun saveAppIds(extras: Bundle?): Bundle? {
        if (null == extras) {
            return null
        }
        val json = extras.getStringSafely("appIds")
        json?.let {
            LogManager.getLogger().debugLog(TAG, "saveAppIds: appIdsJson=$it")
            // Ids whose JSON fromJson cannot parse are dropped without any write.
            AppIds.fromJson(it)?.let { ids ->
                commonDao.saveAppIds(ids)
            }
        }
        return null
    }

    /**
     * Writes go through call instead, so insert ignores its arguments.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    /**
     * Unknown method names give null, and any exception thrown by a handler is caught by
     * runCatching and also becomes null, so the client sees a failure the same way as an empty
     * result.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        return kotlin.runCatching {
            when (method) {
                "queryAppConfig" -> queryAppConfig(extras)
                "saveAppConfig" -> saveAppConfig(extras)
                "saveCustomHead" -> saveCustomHead(extras)
                "queryAppIds" -> queryAppIds()
                "saveAppIds" -> saveAppIds(extras)
                else -> null
            }
        }.getOrNull()
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    /**
     * No cursor is ever returned; reads are served by queryAppConfig and queryAppIds through call.
     */
    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

}
