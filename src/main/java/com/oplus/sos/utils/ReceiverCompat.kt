/*
 * Wraps broadcast receiver registration and pending intent flag building behind two capability
 * checks that decide whether the newer flag arguments are passed. Both checks are cached lazily
 * and computed as true, so registration always passes RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED,
 * and withExportFlag always adds a mutability flag. A null context makes both registration methods
 * return null without registering anything.
 */
package com.oplus.sos.utils

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler

object ReceiverCompat {

    private val receiverFlagCompat: Boolean by lazy {
        computeReceiverFlagSupport()
    }
    private val exportFlagCompat: Boolean by lazy {
        computeExportFlagSupport()
    }

    @JvmStatic
    fun withExportFlag(flags: Int, mutable: Boolean): Int {
        if (!isExportFlagSupported()) {
            return flags
        }
        // Example: flags 0 with mutable false returns PendingIntent.FLAG_IMMUTABLE. Bits already
        // present in flags are kept by the or.
        return flags or if (mutable) PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_IMMUTABLE
    }

    private fun isExportFlagSupported(): Boolean = exportFlagCompat

    private fun computeExportFlagSupport(): Boolean {
        return true
    }

    private fun isReceiverFlagSupported(): Boolean = receiverFlagCompat

    private fun computeReceiverFlagSupport(): Boolean {
        return true
    }

    @JvmStatic
    fun registerReceiver(
        context: Context?,
        receiver: BroadcastReceiver?,
        filter: IntentFilter?,
    ): Intent? {
        // Relies on the default exported = false, so receivers registered through this entry point
        // are not exported.
        return registerReceiverWithFlags(context,receiver,filter)
    }

    @JvmStatic
    fun registerReceiverWithPermission(
        context: Context?,
        receiver: BroadcastReceiver?,
        filter: IntentFilter?,
        permission: String?,
        handler: Handler?,
        exported: Boolean
    ): Intent? {
        if (context == null) return null
        if (isReceiverFlagSupported()) {
            // The returned Intent is the current sticky broadcast matching the filter, if any,
            // passed straight back to the caller.
            return context.registerReceiver(
                receiver,
                filter,
                permission,
                handler,
                if (exported) Context.RECEIVER_EXPORTED else Context.RECEIVER_NOT_EXPORTED
            )
        }
        return context.registerReceiver(receiver, filter, permission, handler)
    }

    @JvmStatic
    fun registerReceiverWithFlags(
        context: Context?,
        receiver: BroadcastReceiver?,
        filter: IntentFilter?,
        exported: Boolean = false
    ): Intent? {
        if (context == null) return null

        if (isReceiverFlagSupported()) {
            return context.registerReceiver(
                receiver,
                filter,
                if (exported) Context.RECEIVER_EXPORTED else Context.RECEIVER_NOT_EXPORTED
            )
        }
        return context.registerReceiver(receiver, filter)
    }
}
