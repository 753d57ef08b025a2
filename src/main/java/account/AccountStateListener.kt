/*
 * Defines the listener that BlacklistAccountManager notifies and the events it sends. Each event
 * carries an AccountState tag, so receivers can switch on state instead of on type.
 */
package account

import com.heytap.usercenter.accountsdk.model.SignInAccount

interface AccountStateListener {
    fun onStateChanged(state: AccountStateEvent)

    /** 未登录 */
    class NoneEvent : AccountStateEvent(AccountState.NONE)
    /** 登录 */
    class LoginEvent(val account: SignInAccount) : AccountStateEvent(AccountState.LOGIN)
    /** 登录状态不变 */
    class StillLoginEvent(private val account: SignInAccount) : AccountStateEvent(AccountState.STILL_LOGIN)
    /** 登出 */
    class LogoutEvent(val isClearLocal: Boolean) : AccountStateEvent(AccountState.LOGOUT)
    /**
     * Sent when the stored user id differs from the hash of the current ssoid.
     */
    class AccountChangeEvent(private val account: SignInAccount) : AccountStateEvent(AccountState.ACCOUNT_CHANGE)

    open class AccountStateEvent(val state: AccountState)

    enum class AccountState {
        NONE,
        LOGIN,
        LOGOUT,
        ACCOUNT_CHANGE,
        STILL_LOGIN
    }

}
