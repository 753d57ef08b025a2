package com.coloros.sceneservice.dataprovider.api

import android.app.Activity
import android.content.Context
import callback.StatementStateCallback
import com.coloros.sceneservice.dataprovider.bean.PhoneStatusInfo

/**
 * Stand-in for the scene service's data API. The scene service app is not on this device: the
 * user's consent to its data statement is kept in memory (authorizing grants it), and no phone
 * status is known until one is given with setPhoneStatus.
 */
object DataAbilityApi {
    @Volatile
    private var statementAgreed = false

    @Volatile
    private var phoneStatus: PhoneStatusInfo? = null

    fun authorizeStatementState() {
        statementAgreed = true
    }

    /** The statement page of the service would ask the user; here consent is granted at once. */
    fun authorizeStatementStateForCompatible(activity: Activity, requestCode: Int) {
        statementAgreed = true
    }

    fun getStatementState(callback: StatementStateCallback?) {
        callback?.onResult(statementAgreed)
    }

    fun queryPhoneStatus(context: Context): PhoneStatusInfo? = phoneStatus

    /** What the service last located, as it would report it. */
    fun setPhoneStatus(status: PhoneStatusInfo?) {
        phoneStatus = status
    }
}
