/*
 * Builds the dialog that confirms stopping location sharing, along with its button listeners. The
 * close listener only reports the choice and dismisses the dialog. The stop listener shuts sharing
 * down in order: it clears queued SOS messages, queues a completed ContactMatch with zero matches
 * and the subscription id as priority, records statistics, turns emergency mode off, stops the
 * sender, dismisses the dialog, reports the confirmation and stops sharing. showStopLocationDialog
 * takes both listeners and returns the dialog already shown.
 */
package com.oplus.sos.utils

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.location.ContactMatch
import app.location.SosMessageQueue
import app.location.SosMessageSender
import app.tracking.EmergencyTrackReporter
import com.oplus.sos.data.LocationManagerHelper
import satellite.StringRes
import sos.location.ShareLocationManager
import sos.statistics.SosStatistics

object ShareLocationDialogHelper {
    private fun reportLocationStats(context: Context) {
        val statsMap = mapOf(
            "location_count" to LocationManagerHelper.LOCATION_MAX_TIME_LIMIT.toString(),
            "location_time" to (LocationManagerHelper.LOCATION_MAX_TIME_LIMIT * 60000).toString()
        )

        SosStatistics.trackRaw(context, "03", "0006", statsMap, isOn = false)
    }
    @JvmStatic
    fun createCloseClickListener(context: Context): DialogInterface.OnClickListener {
        return DialogInterface.OnClickListener { dialog, _ ->
            onCloseClick(context,dialog)
        }
    }

    private fun onCloseClick(context: Context,dialog: DialogInterface) {
        // false records that the user backed out; the stop path reports true.
        EmergencyTrackReporter.reportDoubleCheck(context,false)
        dialog.dismiss()
    }

    @JvmStatic
    fun createStopClickListener(context: Context,subId: Int): DialogInterface.OnClickListener {
        return DialogInterface.OnClickListener { dialog, _ ->
            onStopClick(context,subId,dialog)
        }
    }

    private fun onStopClick(context: Context,subId: Int,dialog: DialogInterface){
        LogUtil.logDebugTagged("StopShareLocationDialogHelper", "close sos notification dialog.")
        // Cleared first, so earlier queued messages do not sit ahead of the completion marker.
        SosMessageQueue.getInstance().clear()
        val contactMatch = ContactMatch().apply {
            isComplete=true
            setMatchCount(0)
        }
        try {
            // If setting the priority fails, the failure is logged and the marker is still queued.
            contactMatch.priority=subId
        }catch (e:Exception){
            LogUtil.logWarnTagged("StopShareLocationDialogHelper","set subId error.$e")
        }
        SosMessageQueue.getInstance().enqueue(contactMatch)
        reportLocationStats(context)
        SosSettingsUtils.setEmergencyMode(context, false)
        SosMessageSender.getInstance().stopSending()
        dialog.dismiss()
        EmergencyTrackReporter.reportDoubleCheck(context,true)
        ShareLocationManager.stopShareLocation(context)
    }

    @JvmStatic
    fun showStopLocationDialog(context: Context, closeListener: DialogInterface.OnClickListener,cancelListener: DialogInterface.OnClickListener) : AlertDialog {
        return CustomAlertDialogBuilder(context)
            .setMessage(StringRes.stopShareLocationMessage)
            .setTitle(StringRes.stopShareLocationTitle)
            .setPositiveButton(StringRes.stopShareLocationConfirm, closeListener)
            .setNegativeButton(android.R.string.cancel, cancelListener)
            .setCancelable(false)
            .show().also {
                // Neither the back key nor a touch outside can dismiss the dialog, so only its
                // buttons close it.
                it.setCanceledOnTouchOutside(false)
                SOSUtils.showMsgInCenterOfDialog(it)
            }
    }


}
