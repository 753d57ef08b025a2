package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity

/**
 * An app id's cloud config as the track SDK reads it: upload domains (appKey is the BIZ domain,
 * appSecret the TECH one), upload thresholds and intervals, balance and flush switches, event
 * rules and blacklist, and the config versions.
 */
interface ExtensionInstaller {
    fun init(isTestDevice: Boolean)
    val hashUploadIntervalTime: Long
    val hashUploadIntervalCount: Int
    val appSecret: String?
    val appKey: String?
    val uploadIntervalTime: Long
    val uploadIntervalCount: Int
    val isBalanceSwitch: Boolean
    val isEnableFlush: Boolean
    val isDisableNetConnectedFlush: Boolean
    val balanceHeaderSwitch: Long
    val eventRules: Map<String, EventRuleEntity>
    val eventBlackRules: Map<String, EventBlackEntity>
    val productVersion: Pair<String, Int>?
    val productVersions: List<Pair<String, Int>>
    fun notifyUpdate(productId: String, version: Int)
    fun checkUpdate()
    fun release()
}
