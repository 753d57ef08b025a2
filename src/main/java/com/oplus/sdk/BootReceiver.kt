/*
 * Starts the boot job when this custom boot-completed broadcast arrives. Null arguments and other
 * actions are logged and ignored. An exception from starting the job is caught and logged with the
 * class, line and method of its top stack frame.
 */
package com.oplus.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.boot.BootServiceLauncher
import com.oplus.sos.utils.LogUtil

class BootReceiver : BroadcastReceiver() {

    /**
     * Matches only this custom action string, not the platform's standard boot-completed action.
     */
    private fun isBootCompletedAction(intent: Intent): Boolean =
        "oplus.intent.action.BOOT_COMPLETED" == intent.action


    private fun startBootJob(context: Context) {
        try {
            BootServiceLauncher.start(context, Intent())
        } catch (e: Exception) {
            // Frame 0 is where the exception was thrown, and its class becomes the log tag.
            val stack = e.stackTrace[0]
            val line = stack.lineNumber
            val method = stack.methodName
            LogUtil.logErrorTagged(stack.className, "line:$line $method ${e.message}")
        }
    }


    override fun onReceive(context: Context?, intent: Intent?) {
        if (null == context || null == intent) {
            LogUtil.logDebugTagged("BootReceiver", "onReceive context or intent is null.")
            return
        }
        LogUtil.logDebugTagged("BootReceiver", "onReceive action = ${intent.action}")
        if (isBootCompletedAction(intent)) {
            startBootJob(context)
        }
    }

    companion object {
    }

}
