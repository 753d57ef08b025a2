package com.oplus.nearx.track.internal.storage.db.common.entity

import androidx.annotation.Keep
import database.Column
import database.Entity
import org.json.JSONObject

/** An app id that has recorded events in this process, with when it was first and last seen. */
@Keep
@Entity(tableName = "app_ids")
data class AppIds(
    var _id: Long = 0,
    @Column(dbColumnName = "app_id")
    var appId: Long = 0,
    @Column(dbColumnName = "create_time")
    var createTime: Long = 0,
    @Column(dbColumnName = "update_time")
    var updateTime: Long = 0
) {
    companion object {
        fun toJson(ids: AppIds): JSONObject = JSONObject()
            .put("appId", ids.appId)
            .put("createTime", ids.createTime)
            .put("updateTime", ids.updateTime)

        /** Null when the text is not an app id record. */
        fun fromJson(json: String): AppIds? = runCatching {
            JSONObject(json).run {
                AppIds(appId = getLong("appId"), createTime = optLong("createTime"), updateTime = optLong("updateTime"))
            }
        }.getOrNull()
    }
}
