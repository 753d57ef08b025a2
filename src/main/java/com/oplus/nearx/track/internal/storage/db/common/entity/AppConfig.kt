package com.oplus.nearx.track.internal.storage.db.common.entity

import androidx.annotation.Keep
import database.Column
import database.Entity
import org.json.JSONObject

/** An app id's own head fields: its channel and custom head (a JSON object as text). */
@Keep
@Entity(tableName = "app_config")
data class AppConfig(
    var _id: Long = 0,
    @Column(dbColumnName = "app_id")
    var appId: Long = 0,
    @Column(dbColumnName = "channel")
    var channel: String = "",
    @Column(dbColumnName = "custom_head")
    var customHead: String = ""
) {
    companion object {
        fun toJson(config: AppConfig): JSONObject = JSONObject()
            .put("appId", config.appId)
            .put("channel", config.channel)
            .put("customHead", config.customHead)

        /** Null when the text is not an app config. */
        fun fromJson(json: String): AppConfig? = runCatching {
            JSONObject(json).run {
                AppConfig(appId = getLong("appId"), channel = optString("channel"), customHead = optString("customHead"))
            }
        }.getOrNull()
    }
}
