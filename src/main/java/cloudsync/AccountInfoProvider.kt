/*
 * Exposes the signed-in account to the sync layer. The account name is the SSO id of a logged-in
 * account, and the agent converts the stored SignInAccount into an AccountInfo for a callback.
 */
package cloudsync

import account.BlacklistAccountManager
import account.AccountAgent2 as AccountAgent
import account.AccountCallback
import account.AccountInfo
import app.agent.SyncAccount
import com.heytap.usercenter.accountsdk.model.SignInAccount

class AccountInfoProvider : SyncAccount {

    /**
     * Returns null when the account is absent, not logged in, or has no userInfo.
     */
    override fun getAccountName(): String? {
        val account = BlacklistAccountManager.checkAccountState(true)
        if (account != null && account.isLogin) {
            val info = account.userInfo
            return info?.ssoid
        }
        return null
    }

    override fun getAccountAgent(): AccountAgent {
        return AccountInfoFetcher()
    }

    /**
     * A new fetcher is returned on each getAccountAgent call. It answers synchronously, invoking
     * the callback on the calling thread.
     */
    class AccountInfoFetcher : AccountAgent {
        override fun fetchAccountInfo(callback: AccountCallback) {
            val account = BlacklistAccountManager.simpleAccount
            val info = toAccountInfo(account)
            callback.onResult(info)
        }

        private fun toAccountInfo(account: SignInAccount): AccountInfo {
            val info = AccountInfo()
            info.isLogin = account.isLogin
            info.token = account.token
            info.resultCode = account.resultCode
            info.resultMsg = account.resultMsg
            val userInfo = account.userInfo
            // Without userInfo, the user fields keep AccountInfo's defaults.
            if (userInfo != null) {
                info.ssoid = userInfo.ssoid
                info.accountName = userInfo.accountName
                info.avatarUrl = userInfo.avatarUrl
                info.status = userInfo.status
            }
            return info
        }
    }
}
