/*
 * Emergency variant of the panel action, which treats the panel as always ready and keeps its
 * message and contacts in LocationShareMessages. execute runs the base countdown with a context
 * but no activity, so nothing is finished after the map opens. sendAlert shows a toast and stops
 * when airplane mode is on or no SIM slot is usable. Otherwise it starts the app's emergency flow,
 * unless emergency mode is already on, and then stops the panel.
 */
package app.sos.action

import android.widget.Toast
import app.location.SosContact
import app.sharelocation.LocationShareMessages
import app.tracking.EmergencyTrackReporter
import com.oplus.sos.SOSHelperApp
import com.oplus.sos.utils.NetUtil
import com.oplus.sos.utils.SimInfoManager
import com.oplus.sos.utils.SosSettingsUtils
import java.util.ArrayList
import satellite.StringRes

class SosOperation(requestCode: Int) : BaseOperation(requestCode) {

    /**
     * No location or permission check is made here, so the panel may always proceed.
     */
    override fun canProceed(): Boolean {
        return true
    }

    override fun execute() {
        val activity = host?.activity ?: return
        // Passing null as the activity means startCountdown opens the map without finishing any
        // screen.
        startCountdown(null, activity)
    }

    override fun getLocationUrl(): String {
        // The panel shows the text without the location suffix: sending appends the suffix (and
        // its link placeholder) to whatever the panel holds, so a shown suffix would go out twice
        // and leave a placeholder without its link.
        return LocationShareMessages.buildDefaultMessage()
    }

    override fun getContacts(): List<SosContact> {
        if ((host?.contacts?.size ?: 0) <= 0) {
            // Without an activity an empty list is returned and not stored on host, so a later
            // call tries to load the contacts again.
            if (host?.activity == null) {
                return ArrayList()
            } else {
                host?.contacts = LocationShareMessages.getContacts()
            }
        }
        return host?.contacts!!
    }

    override fun sendAlert() {
        val context = host?.activity ?: return
        val simInfoManager = SimInfoManager()
        val airplaneModeOn = NetUtil().isAirplaneModeOn()
        if (airplaneModeOn) {
            Toast.makeText(context, context.getString(StringRes.airplane_mode_on), Toast.LENGTH_SHORT).show()
        } else if (simInfoManager.isSlotUsable()) {
            if (!SosSettingsUtils.isInEmergencyMode(context)) {
                SOSHelperApp.getInstance().startEmergencyFlow(context, true, Int.MAX_VALUE)
            }
            // stop() runs whenever a SIM slot is usable, including when emergency mode was already
            // on and no new flow was started.
            stop()
        } else {
            Toast.makeText(context, context.getString(StringRes.no_valid_sim), Toast.LENGTH_SHORT).show()
        }
    }

    override fun saveSelectedContacts() {
        if (host?.contacts != null) {
            val selected = ArrayList<SosContact>()
            host?.contacts!!.forEach {
                if (it.active) {
                    selected.add(it)
                }
            }
            LocationShareMessages.setContacts(selected)
            // Saving also reports the number of selected recipients, passed as a decimal string.
            EmergencyTrackReporter.reportRecipientSize(
                SOSHelperApp.getInstance(),
                selected.size.toString()
            )
        }
    }

    override fun sendMessage(content: String) {
        // Unlike the low-battery variant, empty content is stored as well.
        LocationShareMessages.saveMessageContent(content)
    }
}
