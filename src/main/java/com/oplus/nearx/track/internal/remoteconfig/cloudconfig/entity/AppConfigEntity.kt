package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

import androidx.annotation.Keep

/**
 * An app id's upload settings from the cloud: timing uploads (count and interval), hash uploads
 * (count and the window a random delay is drawn from), the balance report and its head fields,
 * the flush switches and the test devices. AppGlobalCloudConfig forces each value into its range.
 */
@Keep
data class AppConfigEntity(
    var uploadIntervalCount: Int = 30,
    var uploadIntervalTime: Long = 60_000L,
    var hashUploadIntervalCount: Int = 100,
    var hashTimeFrom: Long = 15_000L,
    var hashTimeUntil: Long = 3_600_000L,
    var balanceSwitch: Boolean = false,
    var balanceHeadSwitch: Long = -1L,
    var enableFlush: Boolean = true,
    var disableNetConnectedFlush: Boolean = false,
    var testDeviceList: List<String>? = null
)
