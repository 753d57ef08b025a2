/*
 * Supplies tracking identifiers: a StdId built through OuidHelper, plus a local id and a client id
 * read from the client id utilities. Construction queues a build through LogManager.schedule.
 * getTarget builds inline if no id exists yet, whereas getSource only reads the field. Every build
 * runs under the object's lock.
 */
package com.oplus.nearx.track.internal.common.content

import android.content.Context
import android.os.SystemClock
import app.track.AppRuntime
import app.track.TrackConfigSource
import stdid.OuidHelper
import track.StdId
import app.device.util.LogManager
import app.device.util.StorageContextUtil

/**
 * default apk build info
 */
class DefaultApkBuildInfo(private val context: Context) : TrackConfigSource {

    private val logTag = "DefaultApkBuildInfo"
    /**
     * Stays null until a build succeeds; on unsupported devices it stays null, so each getTarget
     * call tries the build again.
     */
    private var stdId: StdId? = null

    init {
        scheduleBuild()
    }

    /**
     * 构建StdId
     */
    private fun buildStdId() {
        synchronized(this) {
            // Checked again inside the lock because the scheduled build and a getTarget call can
            // race, and the second caller must not rebuild.
            if (stdId != null) {
                LogManager.logger.info(logTag,
                        "StdIDSDK buildStdId but stdId is not null")
                return
            }

            val startTime = SystemClock.elapsedRealtime()
            OuidHelper.initialize(context)
            if (OuidHelper.isSupported()) {
                val duid = OuidHelper.getDuid(context)
                // The ouid is empty when its status check is false; the duid is kept either way.
                val ouid =
                    if (OuidHelper.getOuidStatus(context)) {
                        OuidHelper.getOuid(context)
                    } else {
                        LogManager.logger.info(logTag,
                            "getOUIDStatus is [${OuidHelper.getOuidStatus(context)}]")
                        ""
                    }
                stdId = StdId(duid, ouid)
                if(AppRuntime.isDebug())
                    LogManager.logger.info(logTag, "stdId=[$stdId]")
            } else
                LogManager.logger.debug(logTag,
                    "StdIDSDK isSupported[${OuidHelper.isSupported()}]")
            // Release runs whether or not the SDK was supported, so it always pairs with the
            // initialize above.
            OuidHelper.release(context)
            val endTime = SystemClock.elapsedRealtime()
            LogManager.logger.info(logTag, "StdIDSDK get time=[${endTime - startTime}]")
        }
    }

    /**
     * 提交构建StdId的任务
     */
    private fun scheduleBuild(){
        LogManager.schedule {
            if (stdId == null) {
                buildStdId()
            }
        }
    }

    /**
     * Returns an empty string when the utilities or the localId entry are absent.
     */
    override fun getName(): String =
        StorageContextUtil.getClientIdUtils()?.buildIdMap(context)?.get("localId") as String? ?: ""

    override fun getSource(): StdId? = stdId

    override fun getTarget(): StdId? = stdId ?: run {
        buildStdId()
        stdId
    }

    override fun getKey(): String =
        StorageContextUtil.getClientIdUtils()?.getClientId(context) ?: ""

}
