/*
 * Wraps a file logger from the log uploader library behind static calls held in a companion
 * object. initialize builds the logger once, giving it TraceHttpDelegate for network calls, a log
 * directory under the external cache, and providers for device identifiers. Until initialize runs,
 * logger is null and every logging call does nothing. uploadEnabled gates both the logging methods
 * and checkUploadIfEnabled. That path's UploadCheckerCallback compares the returned tracePkg with
 * this app's package name plus ".track" before uploadTraceConfig asks the logger to upload the
 * requested time range.
 */
package app.tracelog

import android.app.Application
import android.text.TextUtils
import app.device.util.LogManager
import app.device.util.ProcessUtil
import app.device.util.TrackLogger
import app.track.AppRuntime
import com.oplus.log.Logger
import com.oplus.log.Settings
import com.oplus.log.uploader.UploadManager
import com.usertrace.cdo.usertrace.domain.dto.UserTraceConfigDto
import java.io.File
import track.StdId

class TraceLog {

    companion object {
        // 上传开关
        private var uploadEnabled: Boolean = false
        /**
         * Set only after the logger is created, so if create throws, a later initialize call tries
         * again.
         */
        private var initialized = false
        private var logger: Logger? = null
        private lateinit var application: Application
        /**
         * Read by UploadCheckerCallback, which is only handed to logger. Since logger exists only
         * after initialize has assigned this value, this file's code never reads it while unset.
         */
        private lateinit var customPackage: String

        /**
         *
         * 设置开关
         *
         */
        fun setUploadEnabled(enabled: Boolean) {
            uploadEnabled = enabled
        }

        /**
         *
         * 打印 debug 日志
         *
         * tag: 日志 tag
         * info: 日志内容
         */
        fun debug(tag: String, info: String) {
            // Needs both the switch and a created logger; a call made before initialize is dropped
            // without error.
            if (uploadEnabled) logger?.let { it.simpleLog.d(tag, info) }
        }

        /**
         *
         * 打印 error 日志
         *
         * tag: 日志 tag
         * info: 日志内容
         */
        fun error(tag: String, info: String) {
            if (uploadEnabled) logger?.let { it.simpleLog.e(tag, info) }
        }

        /**
         *
         * 打印 info 日志
         *
         * tag: 日志 tag
         * info: 日志内容
         */
        fun info(tag: String, info: String) {
            if (uploadEnabled) logger?.let { it.simpleLog.i(tag, info) }
        }

        /**
         *
         * 打印 verbose 日志
         *
         * tag: 日志 tag
         * info: 日志内容
         */
        fun verbose(tag: String, info: String) {
            if (uploadEnabled) logger?.let { it.simpleLog.v(tag, info) }
        }

        /**
         *
         * 打印 warn 日志
         *
         * tag: 日志 tag
         * info: 日志内容
         */
        fun warn(tag: String, info: String) {
            if (uploadEnabled) logger?.let { it.simpleLog.w(tag, info) }
        }

        /**
         *
         * HLogger 初始化
         *
         * context: 上下文
         */
        fun initialize(context: Application) {
            // enabled is declared at the end of the companion, but its initializer runs with the
            // companion's other initializers before any of these methods can be called.
            if (!enabled) return
            if (initialized) return

            application = context

            val imei = AppRuntime.getInstance().getImei()
            // 设备-用户身份标识
            val stdId = AppRuntime.getInstance().getStdId()
            // If getExternalCacheDir() returns null, the null absolutePath is concatenated as the
            // text "null", so the path starts with "null" followed by the Statistics and track_log
            // segments.
            val logPath =
                context.getExternalCacheDir()?.absolutePath + File.separator + "Statistics" + File.separator + "track_log"
            TrackLogger.log(LogManager.getInstance(), "HLog", "logPath：$logPath")
            // For package com.example.app this yields com.example.app.track. The same value is
            // passed to setTracePkg and compared in onNeedUpload.
            customPackage = context.packageName + ".track"
            val settingBuilder = Logger.newBuilder()
                .withHttpDelegate(TraceHttpDelegate())
                .logFilePath(logPath)
                .mmapCacheDir(logPath)
                .fileLogLevel(2)
                .consoleLogLevel(-1)
                .fileExpireDays(7)
                .setTracePkg(customPackage)
                .setImeiProvider(ImeiProvider(imei))
                .setOpenIdProvider(OpenIdProvider(stdId))
            //setProcessName 新接口，老版本SDK 不支持
            try {
                // Catching Throwable also covers a NoSuchMethodError thrown by a library without
                // setProcessName. A null or empty process name is not passed to the builder.
                val processName = ProcessUtil.getProcessName()
                if (processName != null && processName.isNotEmpty()) {
                    settingBuilder.setProcessName(processName)
                }
            } catch (e: Throwable) {
                TrackLogger.log(LogManager.getInstance(), "HLog", "HLog don't support setProcessName")
            }
            logger = settingBuilder.create(context)
            logger?.setUploaderListener(UploaderCallback())
            initialized = true
        }

        /**
         *
         * 注册上传回调，在回调处理上传
         */
        fun checkUploadIfEnabled() {
            if (uploadEnabled) {
                logger?.checkUpload("log_record", "", UploadCheckerCallback())
            }
        }

        /**
         *
         * 上传日志
         *
         */
        private fun uploadTraceConfig(userTraceConfigDto: UserTraceConfigDto?) {
            // force becomes true only when it equals 1, so 0 and 2 both mean not forced. traceId
            // 42 is sent as the string "42".
            if (null != userTraceConfigDto) {
                logger?.upload(
                    "log_record",
                    userTraceConfigDto.traceId.toString(),
                    userTraceConfigDto.beginTime,
                    userTraceConfigDto.endTime,
                    userTraceConfigDto.force == 1,
                    ""
                )
            } else {
                TrackLogger.log(LogManager.getInstance(), "HLog", "LogService or userTraceConfigDto is null")
            }
        }

        /**
         *
         * 日志上传接口 UploadCheckerListener
         */
        class UploadCheckerCallback : UploadManager.UploadCheckerListener {

            override fun onNeedUpload(userTraceConfigDto: UserTraceConfigDto?) {
                // TextUtils.equals is null-safe: a null dto gives a null tracePkg, which never
                // matches the non-null customPackage. This branch is therefore the only caller of
                // uploadTraceConfig, and it always passes a non-null dto.
                if (TextUtils.equals(customPackage, userTraceConfigDto?.tracePkg)) {
                    TrackLogger.log(LogManager.getInstance(), "HLog", "onNeedUpload tracePkg:" + (userTraceConfigDto?.tracePkg) + " traceId:" + (userTraceConfigDto?.traceId))
                    uploadTraceConfig(userTraceConfigDto)
                } else {
                    TrackLogger.log(LogManager.getInstance(), "HLog", "onNeedUpload check packageName exception")
                }
            }

            override fun onDontNeedUpload(reason: String?) {
                TrackLogger.log(LogManager.getInstance(), "HLog", "onDontNeedUpload. reason:$reason")
            }
        }

        /**
         *
         * 日志上传接口 UploaderListener
         */
        class UploaderCallback : UploadManager.UploaderListener {
            override fun onUploaderSuccess() {
                TrackLogger.log(LogManager.getInstance(), "HLog", "HLog upload Success!!!")
            }

            override fun onUploaderFailed(reason: String?) {
                TrackLogger.log(LogManager.getInstance(), "HLog", "HLog upload Failed. reason:$reason")
            }

        }

        /**
         * Holds the string captured once at initialize, so a later value from AppRuntime is not
         * seen by the logger.
         */
        class ImeiProvider : Settings.IImeiProvider {
            private var imei: String? = null

            constructor(imei: String?) {
                this.imei = imei
            }

            override fun getImei(): String? {
                return imei
            }
        }

        /**
         * Returns ouid and duid from the StdId captured at initialize, or null when that StdId was
         * null. getGuid always returns an empty string.
         */
        class OpenIdProvider : Settings.IOpenIdProvider {
            private var stdId: StdId? = null

            constructor(stdId: StdId?) {
                this.stdId = stdId
            }

            override fun getOuid(): String? {
                return stdId?.ouid
            }

            override fun getDuid(): String? {
                return stdId?.duid
            }

            override fun getGuid(): String {
                return ""
            }
        }

        // 控制位
        private var enabled = true
    }
}
