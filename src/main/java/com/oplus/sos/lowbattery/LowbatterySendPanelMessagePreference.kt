/*
 * A preference row that shows a primary and a secondary line of text and, when its container is
 * tapped, tries to open the user's location in a map app. A tap first checks whether the location
 * service is on: if not, a dialog offers the location settings page; if so, the host activity is
 * asked to check and request permissions. Only when nothing is denied does waitForLocation run,
 * which after one second opens a map URL taken from a saved location message or built from a
 * recent last-known fix, then finishes the activity. Texts may be set before or after binding,
 * because the setters call notifyChanged and binding copies them into the views.
 */
package com.oplus.sos.lowbattery

import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.preference.PreferenceViewHolder
import app.sharelocation.LocationShareMessages
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.sos.utils.CustomAlertDialogBuilder
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.LowBatteryUtils
import com.oplus.sos.utils.PermissionUtils2
import com.oplus.sos.utils.SOSUtils
import satellite.AttrIds
import satellite.IdRes
import satellite.LayoutRes
import satellite.StringRes
import java.util.Timer
import java.util.TimerTask

class LowbatterySendPanelMessagePreference @JvmOverloads constructor(context: Context, attrs: AttributeSet) : COUIPreference(context, attrs) {
    private var secondaryText: CharSequence? = null
    private var secondaryView: TextView? = null
    private var primaryText: CharSequence? = null
    private var primaryView: TextView? = null
    /**
     * Created from the attributes in init and replaced by the bound view in onBindViewHolder, so
     * setContainerVisible before binding only affects the unbound layout.
     */
    private var container: LinearLayout? = null
    /**
     * Needed for permission requests and for finishing. While it is null, a tap with location on
     * does nothing, because requestLocationPermission returns false.
     */
    private var activity: LowbatteryPanelActivity? = null
    private var bindListener: OnBindListener? = null
    private var footerLayout: LinearLayout? = null

    init {
        // The layout resource is set before attributes are read, so the bound views come from
        // send_panel_message_preference.
        this.initLayout()
        val a: TypedArray =
            context.obtainStyledAttributes(attrs, AttrIds.LowbatterySendPanelMessagePreference)
        secondaryText = a.getText(AttrIds.LowbatterySendPanelMessagePreference_secondaryText)
        primaryText = a.getText(AttrIds.LowbatterySendPanelMessagePreference_primaryText)
        container = LinearLayout(context, attrs)
        // Recycled only after both texts have been read out of the typed array.
        a.recycle()
    }

    private fun initLayout() {
        this.setLayoutResource(LayoutRes.send_panel_message_preference)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        primaryView =
            holder?.findViewById(IdRes.primary_text) as TextView
        secondaryView =
            holder!!.findViewById(IdRes.secondary_text) as TextView
        container =
            holder.findViewById(IdRes.container) as LinearLayout?
        footerLayout =
            holder.findViewById(IdRes.footer_layout) as LinearLayout?
        bindListener?.onBind()
        // An empty stored text leaves the layout's own text in place rather than blanking the
        // view.
        if (!TextUtils.isEmpty(primaryText)) {
            primaryView?.text = primaryText
        }
        if (!TextUtils.isEmpty(secondaryText)) {
            secondaryView?.text = secondaryText
        }
        container?.setOnClickListener(View.OnClickListener {
                v: View? ->
            if (LowBatteryUtils.isLocationServiceOn(context)) {
                // A false result means a permission request was launched, and this tap does not go
                // on to wait for a location.
                if (requestLocationPermission()) {
                    waitForLocation()
                }
            } else {
                showLocationDialog()
            }
        })
    }

    fun setActivity(activity: LowbatteryPanelActivity?) {
        this.activity = activity
    }

    fun setBindListener(listener: OnBindListener?) {
        bindListener = listener
    }

    fun setSecondaryText(content: CharSequence) {
        // Empty content is ignored, so these setters cannot clear a text that is already set.
        if (!TextUtils.isEmpty(content)) {
            secondaryText = content
            notifyChanged()
        }
    }

    fun setPrimaryText(content: CharSequence) {
        if (!TextUtils.isEmpty(content)) {
            primaryText = content
            notifyChanged()
        }
    }

    fun setContainerVisible(visible: Boolean) {
        if (visible) {
            container?.visibility = View.VISIBLE
        } else {
            container?.visibility = View.GONE
        }
    }

    /**
     * Runs its check on a Timer thread 1000 ms after starting the location service with argument
     * 3. A saved message wins; otherwise a last-known fix is used only if its time passes
     * isLocationTimeValid; failing both, a wait toast is shown.
     */
    fun waitForLocation() {
        // Read once, before the service starts; the timer task does not read the saved message
        // again.
        var mapUrl: String? = LowBatteryUtils.getLocationMessage(context)
        LowBatteryUtils.startLocationService(context, 3)
        val timer = Timer()
        val timerTask: TimerTask = object : TimerTask() {
            override fun run() {
                // One-shot: cancelling here ends the timer's thread after this run.
                timer.cancel()
                if (!TextUtils.isEmpty(mapUrl)) {
                    launchMapUrl(mapUrl)
                    activity?.finish()
                } else {
                    val lastKnown = LowBatteryUtils.getLastKnownLocation(context)
                    // valid stays null when there is no fix, and only true passes the check below.
                    val valid = if (lastKnown != null) {
                        LowBatteryUtils.isLocationTimeValid(lastKnown.time)
                    } else {
                        null
                    }
                    if (lastKnown != null && valid == true) {
                        val lat = lastKnown.latitude
                        val lng = lastKnown.longitude
                        mapUrl = LocationShareMessages.buildAmapLink(lat, lng)
                        launchMapUrl(mapUrl)
                        activity?.finish()
                    } else {
                        if (context != null) {
                            SOSUtils.showToast(context.getString(StringRes.low_battery_wait_location))
                        }
                    }
                }
            }

        }
        timer.schedule(timerTask, 1000)
    }

    private fun requestLocationPermission(): Boolean {
        // Without an activity, no request is made and the caller treats this as not granted.
        val activity = this.activity ?: return false
        // The denied list is rebuilt on each call from the permissions for id 10.
        activity.clearContacts()

        activity.contacts = PermissionUtils2.getDeniedPermissions(this.activity, PermissionUtils2.getPermissionsForId(10))
        val grantedStatus: Boolean
        if (activity.getContactCount() == 0) {
            grantedStatus = true
        } else {
            grantedStatus = false
            // Background location is dropped from this request only when other permissions are
            // also denied, and is flagged on the activity instead. If it is the only denied one,
            // it stays in the request.
            if (activity.contacts.contains("android.permission.ACCESS_BACKGROUND_LOCATION")
                && activity.getContactCount() > 1) {
                activity.contacts.remove("android.permission.ACCESS_BACKGROUND_LOCATION")
                activity.needBackgroundLocation = true
            }
            if (PermissionUtils2.hasPermanentlyDeniedPermission(this.activity, 10)) {
                activity.addPendingPermission(10)
            }
            this.activity?.let {
                // The request uses request code 25.
                ActivityCompat.requestPermissions(it, PermissionUtils2.toStringArray(activity.contacts), 25)
            }
        }
        // True only when no permission was denied. Every false path with an activity has launched
        // a request.
        return grantedStatus
    }

    private fun launchMapUrl(mapUrl: String?) {
        LogUtil.logDebugTagged("LowbatterySendPanelPreferenceintentToGoogleMap", "mapUrl is empty? = " + TextUtils.isEmpty(mapUrl))
        if (TextUtils.isEmpty(mapUrl)) {
            return
        }
        val intent = Intent("android.intent.action.VIEW", Uri.parse(mapUrl))
        // With Google Maps installed the VIEW intent targets its activity directly; otherwise it
        // is left for the system to resolve.
        if (SOSUtils.isApkInstalled(context, "com.google.android.apps.maps")) {
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
        }
        // A failed launch is only logged; the caller still finishes the activity.
        try {
            context?.startActivity(intent)
        } catch (e: Exception) {
            Log.e("LowbatterySendPanelPreference", "open location url failed: $e")
        }
    }

    private fun showLocationDialog() {
        Log.d("LowbatterySendPanelPreference", "showLocationClickDialog")
        // Positive opens the location settings page and finishes the activity; negative only shows
        // the wait toast.
        CustomAlertDialogBuilder(context).setTitle(context.getString(StringRes.low_power_location_dialog_settings))
            .setPositiveButton(context.getString(StringRes.settings)) { dialog, which ->
                LowBatteryUtils.jumpToTargetPage(
                    "com.android.settings",
                    "android.settings.LOCATION_SOURCE_SETTINGS",
                    "",
                    context
                )
                activity?.finish()
            }
            .setNegativeButton(context.getString(StringRes.cancel)) { dialog, which ->
                    Toast.makeText(context, StringRes.low_battery_wait_location, Toast.LENGTH_LONG).show()
            }
            .show()
    }

    /**
     * Called on every bind, after the views are found but before texts are applied and the click
     * listener is attached.
     */
    interface OnBindListener {
        fun onBind()
    }
}
