/*
 * Wraps the platform telephony, subscription and telecom services, plus a vendor telephony
 * manager, behind simple queries. Each service is fetched lazily per instance from the context
 * given at construction and is reused afterwards. Most queries catch any exception, log it through
 * handleException, and return a fallback such as null, -1, 0 or false. placeCall is the exception:
 * it checks the CALL_PHONE permission instead of catching errors.
 */
package com.oplus.sos.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.telephony.OplusOSTelephonyManager
import android.telephony.ServiceState
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import satellite.AppContextHolder
import java.util.Locale

class TelephonyInterfaceManager @JvmOverloads constructor(
    context : Context = AppContextHolder.get()
) {

    companion object {

        private const val TAG = "TelephonyManager"

        /**
         * Logs a failed telephony call under the class of the frame that threw, with its line and
         * method; the caller then returns its fallback value.
         */
        private fun handleException(error: Exception) {
            // The first stack frame is where the exception was thrown, so the log tag names that
            // frame's class. With an empty stack trace, the tag falls back to TAG and the line and
            // method are logged as null.
            val element = error.stackTrace.firstOrNull()
            LogUtil.logErrorTagged(
                element?.className ?: TAG,
                "line:${element?.lineNumber} ${element?.methodName} ${error.message}"
            )
        }

        /**
         * The safe cast yields null rather than throwing when the service has another type. The
         * telecom and subscription fetches below follow the same pattern.
         */
        private fun fetchTelephonyManager(context: Context): TelephonyManager? = try {
            context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        } catch (error: Exception) {
            handleException(error)
            null
        }

        /**
         * If the vendor query throws, the null from the catch falls through to true, so the
         * feature is treated as supported.
         */
        private fun isDualLteSupported(manager: TelephonyInterfaceManager): Boolean = try {
            manager.getOplusTelephonyManager().isDualLteSupportedByPlatform()
        } catch (error: Exception) {
            handleException(error)
            null
        } ?: true

        /**
         * This throws if the vendor manager is missing. A lazy initializer that throws stores
         * nothing, so the next access tries again. Every caller here reaches it inside a try.
         */
        private fun fetchOplusTelephonyManager(context: Context) =
            OplusOSTelephonyManager.getDefault(context)!!

        private fun fetchTelecomManager(context: Context): TelecomManager? = try {
            context.getSystemService(Context.TELECOM_SERVICE) as? TelecomManager
        } catch (error: Exception) {
            handleException(error)
            null
        }

        private fun fetchSubscriptionManager(context: Context): SubscriptionManager? = try {
            context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager
        } catch (error: Exception) {
            handleException(error)
            null
        }

    }

    /**
     * Each service is fetched on the first call to its getter and kept for the life of this
     * instance. A null result is kept too.
     */
    private val telephonyManagerLazy = lazy { fetchTelephonyManager(context) }
    private fun getTelephonyManager() = telephonyManagerLazy.value
    private val oplusTelephonyManagerLazy = lazy { fetchOplusTelephonyManager(context) }
    private fun getOplusTelephonyManager() = oplusTelephonyManagerLazy.value
    private val subscriptionManagerLazy = lazy { fetchSubscriptionManager(context) }
    private fun getSubscriptionManager() = subscriptionManagerLazy.value
    private val telecomManagerLazy = lazy { fetchTelecomManager(context) }
    private fun getTelecomManager() = telecomManagerLazy.value
    private val dualLteSupportedLazy = lazy { isDualLteSupported(this) }

    /**
     * Returns -1 when the vendor call throws. Otherwise it returns whatever slot id the vendor
     * reports.
     */
    val softSimCardSlotId: Int
        get() = try {
            getOplusTelephonyManager().oplusGetSoftSimCardSlotId()
        } catch (error: Exception) {
            handleException(error)
            null
        } ?: -1

    /**
     * Uses static platform lookups, so it needs no instance service. Returns -1 only when one of
     * them throws.
     */
    val defaultVoiceSlotIndex: Int
        get() = try {
            SubscriptionManager.getSlotIndex(SubscriptionManager.getDefaultVoiceSubscriptionId())
        } catch (error: Exception) {
            handleException(error)
            null
        } ?: -1

    val isInCall: Boolean
        get() = try {
            // A missing telecom service gives null, which the elvis turns into false. The apply
            // only logs the value and passes it through unchanged.
            getTelecomManager()?.isInCall().apply {
                LogUtil.logDebugTagged(TAG, "getIsCall $this")
            }
        } catch (error: Exception) {
            handleException(error)
            null
        } ?: false

    /**
     * First finds the active subscription in the slot, then the call-capable account matching it.
     * When OsVersionUtils.isOplusOsVersionAbove24() is true, the match compares the account id
     * with the subscription id as text; otherwise it compares with the ICCID. For example, slot 1
     * with subscriptionId 3 matches an account whose id is "3". Returns null if either list is
     * null or nothing matches.
     */
    fun getPhoneAccountHandleForSlot(slotIndex: Int): PhoneAccountHandle? {
        val subId = getActiveSubscriptionInfoList()?.find { it.simSlotIndex == slotIndex }
        return subId?.let {
            getCallCapablePhoneAccounts()?.find { phoneAccountHandle ->
                val handleId = phoneAccountHandle.id
                if (OsVersionUtils.isOplusOsVersionAbove24()) {
                    handleId == it.subscriptionId.toString()
                } else {
                    // handle id and ICCID are compared in upper case
                    it.iccId?.let { iccId ->
                        handleId.uppercase(Locale.ROOT).equals(iccId.uppercase(Locale.ROOT), false)
                    } ?: false
                }
            }
        }
    }

    /**
     * The permission lint is suppressed, so no permission is checked here. A SecurityException
     * lands in the catch and yields null, as does a missing manager.
     */
    @SuppressLint("MissingPermission")
    fun getActiveSubscriptionInfoList(): List<SubscriptionInfo>? {
        return try {
            val subscriptionManager = getSubscriptionManager()
            val list = subscriptionManager?.activeSubscriptionInfoList.apply {
                LogUtil.logDebugTagged(TAG, "activeSubscriptionInfoList ${this?.size}")
            }
            list
        } catch (error: Exception) {
            handleException(error)
            null
        }
    }

    @SuppressLint("MissingPermission")
    fun getCallCapablePhoneAccounts(): List<PhoneAccountHandle>? {
        return try {
            val listList = getTelecomManager()?.callCapablePhoneAccounts.apply {
                LogUtil.logDebugTagged(TAG, "getCallCapablePhoneAccounts ${this?.size}")
            }
            listList
        } catch (error: Exception) {
            handleException(error)
            null
        }
    }

    /**
     * Narrows the telephony manager to the given subscription before reading its service state.
     * Returns null on a missing manager, a missing state or any exception.
     */
    @SuppressLint("MissingPermission")
    fun getServiceState(subId: Int): ServiceState? {
        return try {
            val serviceStateForSubscriber =
                getTelephonyManager()?.createForSubscriptionId(subId)?.serviceState?.apply {
                    LogUtil.logDebugTagged(TAG, "serviceStateForSubscriber $state")
                }
            serviceStateForSubscriber
        } catch (error: Exception) {
            handleException(error)
            null
        }
    }

    /**
     * The two fallbacks differ: a missing manager gives SIM_STATE_UNKNOWN, while an exception
     * gives 0.
     */
    fun getSimState(slotIndex: Int): Int = try {
        getTelephonyManager()?.getSimState(slotIndex) ?: TelephonyManager.SIM_STATE_UNKNOWN
    } catch (error: Exception) {
        handleException(error)
        null
    } ?: 0

    @Suppress("DEPRECATION")
    fun getSubscriptionIds(slotIndex: Int) = try {
        getSubscriptionManager()?.getSubscriptionIds(slotIndex)
    } catch (error: Exception) {
        handleException(error)
        null
    }

    /**
     * Returns false both when the slot's subscription is inactive and when the vendor call throws,
     * so callers cannot tell the two cases apart.
     */
    fun isQcomSubActive(slotIndex: Int): Boolean {
        return try {
            val active = getOplusTelephonyManager().oplusIsQcomSubActive(slotIndex)
            active
        } catch (error: Exception) {
            handleException(error)
            null
        } ?: false
    }

    @JvmOverloads
    fun placeCall(
        context: Context = AppContextHolder.get(),
        intent: Intent
    ) {
        // Without CALL_PHONE, the method returns with no action and no log. When the permission is
        // granted, the intent's data is dialed with its extras, or a new bundle, marked with an
        // unspecified call source.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CALL_PHONE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val extras = intent.extras ?: Bundle()
            extras.putInt(
                TelecomManager.EXTRA_CALL_SOURCE,
                TelecomManager.CALL_SOURCE_UNSPECIFIED
            )
            // Nothing happens if the telecom service is missing. This call is outside any try, so
            // its exceptions reach the caller.
            getTelecomManager()?.placeCall(
                intent.data,
                extras
            )
        }
    }

}
