package com.oplus.nearx.track.internal.storage.db.app.track.entity

import androidx.annotation.Keep
import database.Column
import database.Entity
import database.Index
import track2.NetworkType
import track2.TrackType
import track2.UploadMode
import upload.UploadRecord

/**
 * Stored event row for wifi, hash upload; laid out like [TrackEventWifi], its table fixes the network type,
 * real-time flag and upload mode.
 */
@Keep
@Entity(
    tableName = "event_hash_wifi",
    addedVersion = 1,
    indices = [Index(value = ["event_time"])]
)
data class TrackEventHashWifi(
    override var _id: Long = 0,
    @Column
    override var data: String = "",
    @Column(dbColumnName = "event_time")
    override var eventTime: Long = 0,
    override val netType: Int = NetworkType.NET_TYPE_WIFI.code,
    override val isRealTime: Boolean = false,
    override val uploadType: Int = UploadMode.HASH.code,
    @Column(addedVersion = 3)
    override val encryptType: Int = 0,
    @Column(dbColumnName = "data_type", defaultValue = "0", addedVersion = 4)
    override val dataType: Int = TrackType.BIZ.code
) : UploadRecord
