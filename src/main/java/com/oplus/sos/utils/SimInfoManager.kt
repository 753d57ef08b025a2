/*
 * Answers SIM and subscription questions, such as which slots hold a usable SIM, which slot and
 * subscription id to use for voice, and how slots and subscription ids map to each other. Active
 * subscriptions come from TelephonyInterfaceManager with the soft-SIM slot filtered out, and each
 * slot is then checked for SIM state, subscription activity and service state. The voice choice
 * reads a global prompt setting and the number of usable SIMs, and the voice-availability check
 * also reads airplane mode from NetUtil.
 */
package com.oplus.sos.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.telecom.PhoneAccountHandle
import android.telephony.ServiceState
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.util.Log
import androidx.core.content.ContextCompat
import satellite.AppContextHolder

/**
 * Every collaborator is a constructor parameter with a default, so another settings, network,
 * telephony or OS-version source can be passed in.
 */
class SimInfoManager(
    private val globalSettings: GlobalSettings = GlobalSettings.global,
    private val netUtil: NetUtil = NetUtil(),
    private val telephonyInterface: TelephonyInterfaceManager = TelephonyInterfaceManager(),
    private val osUtil: OsVersionUtils = OsVersionUtils
) {
    fun getActiveSubInfoList(): List<SubscriptionInfo> {
        // Subscriptions whose slot equals the soft-SIM slot are left out, and a null list from
        // telephony becomes an empty list.
        val softSimSlotId: Int = telephonyInterface.softSimCardSlotId
        val subInfoList = telephonyInterface.getActiveSubscriptionInfoList()
        val subInfoRecordList: MutableList<SubscriptionInfo?>? =
            if (subInfoList != null) {
                val list: ArrayList<SubscriptionInfo?> = ArrayList()
                for (subInfo in subInfoList) {
                    if (subInfo!!.simSlotIndex != softSimSlotId) {
                        list.add(subInfo)
                    }
                }
                list
            } else {
                null
            }
        LogUtil.logDebugTagged(
            TAG,
            "getActiveSubInfoList softSimSlotId:" + softSimSlotId + " ,subInfoRecordList count:" + (if (subInfoRecordList == null) "null" else subInfoRecordList.size)
        )
        return if (subInfoRecordList == null) emptyList() else subInfoRecordList as List<SubscriptionInfo>
    }

    /**
     * Counts subscriptions whose slot passes the full isSimActive check, which is stricter than
     * the SIM-state-only count in hasValidSim.
     */
    private fun countValidSims(): Int {
        val subInfoList: MutableList<SubscriptionInfo> =
            getActiveSubInfoList().toMutableList()
        val validSims: MutableList<SubscriptionInfo> = ArrayList()
        for (subInfo in subInfoList) {
            if (isSimActive(subInfo.simSlotIndex)) {
                validSims.add(subInfo)
            }
        }
        val validCount = validSims.size
        LogUtil.logDebugTagged(TAG, "valid sim count $validCount")
        return validCount
    }


    private fun getSendMessageSlot(): Int {
        var slotId: Int
        // Slot 0 wins over slot 1 when both are active, and -1 means that neither slot is active.
        slotId = if (isSimActive(0)) {
            0
        } else if (isSimActive(1)) {
            1
        } else {
            -1
        }
        LogUtil.logDebugTagged(TAG, "getSendMessageSlot: slotId = $slotId")
        return slotId
    }

    fun getDefaultVoiceSlot(): Int {
        // For example, with two active SIMs and the prompt setting at 0, the system default voice
        // slot is used; with one active SIM, or with the prompt enabled, the first active slot
        // from getSendMessageSlot is used instead.
        val slotId: Int =
            if (countValidSims() <= 1 || isPromptEnabled()) {
                getSendMessageSlot()
            } else {
                telephonyInterface.defaultVoiceSlotIndex
            }
        LogUtil.logDebugTagged(TAG, "getDefaultVoiceSlot slotId=$slotId")
        return slotId
    }

    fun getDefaultVoiceSubId(): Int {
        val subId: Int = getSubIdForSlot(getDefaultVoiceSlot())
        // An invalid id, such as one looked up for slot -1, is replaced by
        // SubscriptionManager.DEFAULT_SUBSCRIPTION_ID.
        if (SubscriptionManager.isValidSubscriptionId(subId)) {
            LogUtil.logDebugTagged(TAG, "getDefaultVoiceSubId subId=$subId")
        } else {
            LogUtil.logWarnTagged(
                TAG,
                "getDefaultVoiceSubId subId=$subId, return DEFAULT_SUBSCRIPTION_ID"
            )
            return SubscriptionManager.DEFAULT_SUBSCRIPTION_ID
        }
        return subId
    }

    fun getPhoneAccountHandle(slotId: Int): PhoneAccountHandle? {
        return telephonyInterface.getPhoneAccountHandleForSlot(slotId)
    }

    @SuppressLint("MissingPermission")
    fun getSlotIndexForSubId(subId: Int): Int {
        val appContext: Context = AppContextHolder.get()
        val subscriptionManager =
            appContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        // Returns -1 without READ_PHONE_STATE, and also when the subscription id has no active
        // SubscriptionInfo.
        if (ContextCompat.checkSelfPermission(
                appContext,
                "android.permission.READ_PHONE_STATE"
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return -1
        }
        val subscriptionInfo: SubscriptionInfo? =
            subscriptionManager.getActiveSubscriptionInfo(subId)
        return subscriptionInfo?.simSlotIndex ?: -1
    }

    fun getSubIdForSlot(slotId: Int): Int {
        val subscriptionIds: IntArray? = telephonyInterface.getSubscriptionIds(slotId)
        // Takes the first id reported for the slot, and falls back to DEFAULT_SUBSCRIPTION_ID when
        // telephony returns null.
        return subscriptionIds?.get(0) ?: SubscriptionManager.DEFAULT_SUBSCRIPTION_ID
    }

    fun hasValidSim(): Boolean {
        // Only the SIM state is checked here, so a ready SIM whose subscription is inactive or out
        // of service still counts.
        val subInfoList: MutableList<SubscriptionInfo> =
            getActiveSubInfoList().toMutableList()
        val validSims: MutableList<SubscriptionInfo> = ArrayList()
        for (subInfo in subInfoList) {
            if (isSimStateReady(subInfo.simSlotIndex)) {
                validSims.add(subInfo)
            }
        }
        val validCount = validSims.size
        LogUtil.logDebugTagged(TAG, "valid sim count $validCount")
        return validCount > 0
    }

    private fun isPromptEnabled(): Boolean {
        // A missing setting reads as 0, which means disabled; any nonzero value means enabled.
        val isEnable: Boolean =
            globalSettings.getInt("multi_sim_voice_prompt", 0) != 0
        Log.d(TAG, "isPromptEnabled:$isEnable")
        return isEnable
    }

    fun isSimActive(slotId: Int): Boolean {
        val simStateReady: Boolean = isSimStateReady(slotId)
        val active: Boolean = telephonyInterface.isQcomSubActive(slotId)
        val serviceState: ServiceState? = telephonyInterface.getServiceState(getSubIdForSlot(slotId))
        // A null service state counts as an invalid card.
        val isValidCard = serviceState != null && serviceState.state == 0
        LogUtil.logDebugTagged(
            TAG,
            "isSIMCardActive: simStateReady = " + simStateReady + ", active = " + active + ", slotId = " + slotId + ",serviceState = " + (serviceState == null) + ",isValidCard = " + isValidCard
        )
        // A slot is active only when its SIM is ready, its subscription is active and its service
        // state passes.
        return active && simStateReady && isValidCard
    }

    fun isSimStateReady(slotId: Int): Boolean {
        // 5 is the "ready" SIM state
        return 5 == telephonyInterface.getSimState(slotId)
    }

    fun isSlotUsable(slotId: Int = -1): Boolean {
        // A negative slotId, which is the default, asks whether any subscription slot is active.
        return if (slotId >= 0) isSimActive(slotId) else countValidSims() > 0
    }

    fun isSlotAvailableForVoice(slotId: Int = -1): Boolean {
        // Airplane mode returns false before any SIM check runs.
        return (if (netUtil.isAirplaneModeOn()) {
            false
        } else {
            if (slotId >= 0) isSimActive(slotId) else countValidSims() > 0
        })
    }

    companion object {
        private const val TAG = "SimInfoManager"

        private val operatorCodes: Array<String> =
            arrayOf("46003", "46005", "46011", "46012")
    }
}
