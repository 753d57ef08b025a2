package com.oplus.nearx.track.internal.remoteconfig

import app.device.util.DeviceInfo
import app.device.util.LogManager
import java.util.concurrent.ConcurrentHashMap

/** Marks the app ids for which the cloud names this device (its client id or duid) a test device. */
internal object TestDeviceManager {
    private val testApps = ConcurrentHashMap.newKeySet<Long>()

    fun checkTestDevice(appId: Long, testDeviceList: List<String>?) {
        val ids = listOf(DeviceInfo.getClientId(), DeviceInfo.getDuid()).filter { it.isNotEmpty() }
        if (testDeviceList.orEmpty().any { it in ids }) {
            LogManager.getLogger().info("TestDeviceManager", "appId=[$appId] this device is a test device")
            testApps.add(appId)
        } else {
            testApps.remove(appId)
        }
    }

    fun isTestDevice(appId: Long): Boolean = appId in testApps
}
