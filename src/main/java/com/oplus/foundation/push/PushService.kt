/*
 * Hooks the data message callback service so that received push data reaches the shared push
 * agent.
 */
package com.oplus.foundation.push

import android.content.Context
import com.heytap.msp.push.service.DataMessageCallbackService
import pushmode.DataMessage
import push.PushAgent
import push.SptDataMessage

/**
 * Forwards every received data message to the push agent.
 */
class PushService : DataMessageCallbackService() {

    override fun processMessage(context: Context, dataMessage: DataMessage) {
        super.processMessage(context, dataMessage)
        // Runs after the base handling and wraps the message in the agent's own type.
        PushAgent.instance.dispatchMessage(SptDataMessage(dataMessage))
    }
}
