/*
 * Reacts to account login and logout broadcasts sent under two action prefixes, doing nothing
 * while BlacklistAccountManager.loginAllowed is false. A logout combines two clean-data extras and
 * passes the result to BlacklistAccountManager.logout. A login calls checkAccountState(false).
 * Both calls run on the IO dispatcher in GlobalScope, so onReceive returns at once.
 */
package com.oplus.foundation.account

import account.BlacklistAccountManager
import account.UCLog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

open class UCAccountBroadcastReceiver : BroadcastReceiver() {
    /**
     * 获取广播参数
     */
    private fun readBooleanExtra(intent: Intent?, name: String, defauleValue: Boolean): Boolean {
        if (intent == null) {
            return defauleValue
        }
        var result = defauleValue
        // Any exception raised while reading the extras is logged, and the default is returned
        // instead.
        try {
            result = intent.getBooleanExtra(name, defauleValue)
        } catch (e: Throwable) {
            UCLog.error(TAG, e.toString())
        }
        return result
    }

    /**
     * 处理登出广播，任一清除数据参数为 true 时通知清除账号数据
     */
    private fun notifyAccountLogout(intent: Intent) {
        val clearData1 = readBooleanExtra(intent, "com.heytap.usercenter.clean_data", false)
        val clearData2 = readBooleanExtra(intent, "com.oppo.usercenter.clean_data", false)
        // Either flag is enough: true for one key and false for the other still clears data.
        val clearData = clearData1 || clearData2
        UCLog.debug(
            TAG,
            "notifyAccountLogout: clear1: $clearData1, clear2: $clearData2, clearData: $clearData"
        )
        GlobalScope.launch(Dispatchers.IO) { BlacklistAccountManager.logout(clearData) }
    }

    override fun onReceive(context: Context, intent: Intent) {
        UCLog.debug(TAG, "onReceive: ${intent.action}")
        if (!BlacklistAccountManager.loginAllowed) {
            return
        }
        if (intent.action == "oplus.intent.action.usercenter.ACCOUNT_LOGOUT" || intent.action == "oppo.intent.action.usercenter.ACCOUNT_LOGOUT") {
            notifyAccountLogout(intent)
        } else if (intent.action == "oplus.intent.action.usercenter.ACCOUNT_LOGIN" || intent.action == "oppo.intent.action.usercenter.ACCOUNT_LOGIN") {
            GlobalScope.launch(Dispatchers.IO) { BlacklistAccountManager.checkAccountState(false) }
        }
    }

    companion object {
        private const val TAG = "UCAccountBroadcastReceiver"
    }
}
