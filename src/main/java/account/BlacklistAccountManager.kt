/*
 * Singleton wrapper around the account SDK. setup stores the context and config once, and the
 * account-reading methods call initAccountSDK, which lazily initializes the SDK after setup.
 * Accounts come from the SDK's cached entity, from a getSignInAccount request, or from a
 * reqSignInAccount refresh; the blocking variants turn the callback into a return value with a
 * one-count latch and a one-slot list. checkAccountState compares the account's ssoid with the
 * hash stored in AccountPref and dispatches a none, login, still-login, account-change or logout
 * event to the registered listeners. The showLoginPage flag is shared with the SDK extension,
 * which reports it through isShowAcPage.
 */
package account

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.heytap.usercenter.accountsdk.AccountAgent
import com.heytap.usercenter.accountsdk.AccountAgentClient
import com.heytap.usercenter.accountsdk.AccountSDKConfig
import com.heytap.usercenter.accountsdk.http.AccountNameTask.onReqAccountCallback
import com.heytap.usercenter.accountsdk.model.AccountEntity
import com.heytap.usercenter.accountsdk.model.BasicUserInfo
import com.heytap.usercenter.accountsdk.model.SignInAccount
import extension.AccountExtension
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * 账户登录账户管理
 */
object BlacklistAccountManager {

    private var appContext: Context? = null
    /**
     * Set only when setup asks for device-protected storage; getContext prefers it, so the stored
     * user id then lives in device-protected storage.
     */
    private var protectedContext: Context? = null
    private var config: AccountConfig? = null
    /**
     * True only from a refreshAccount call with showLogin until its finish callback, and read by
     * isShowAcPage in the SDK extension.
     */
    private var showLoginPage = false
    /**
     * Makes only the first setup call take effect; sdkInitialized separately makes initAccountSDK
     * run once.
     */
    private var initialized = false
    private var sdkInitialized = false
    /**
     * Copy-on-write, so dispatchState can iterate while listeners are being added from other
     * threads.
     */
    private val listeners = CopyOnWriteArrayList<AccountStateListener>()

    /**
     * Reads the SDK's locally held entity without a request, and isLogin is derived only from
     * whether authToken is non-null. A missing config or any exception from the SDK yields an
     * empty SignInAccount rather than null.
     */
    val simpleAccount: SignInAccount
        get() {
            initAccountSDK()
            val config = config ?: return SignInAccount()
            val accountEntity: AccountEntity? = try {
                AccountAgent.getAccountEntity(appContext, config.getAppCode())
            } catch (e: Throwable) {
                null
            }
            UCLog.debug("BlacklistAccountManager", "getAccount: $accountEntity")
            return if (accountEntity != null) {
                val accountInfo = SignInAccount()
                accountInfo.isLogin = accountEntity.authToken != null
                accountInfo.token = accountEntity.authToken
                accountInfo.deviceId = accountEntity.deviceId
                val userInfo = BasicUserInfo()
                accountInfo.userInfo = userInfo
                userInfo.accountName = accountEntity.accountName
                userInfo.ssoid = accountEntity.ssoid
                accountInfo
            } else {
                UCLog.debug("BlacklistAccountManager", "getSimpleAccount: accountEntity is null")
                SignInAccount()
            }
        }

    /** 是否允许展示登录 */
    val loginAllowed: Boolean
        get() = config?.isLoginEnabled() ?: false

    /** 注册账户状态监听 */
    @Synchronized
    fun addListener(listener: AccountStateListener) {
        listeners.add(listener)
    }

    /**
     * 刷新账户，并执行回调
     * @param showLogin 是否弹出登录页
     */
    fun refreshAccount(callback: SignInCallback, showLogin: Boolean) {
        initAccountSDK()
        // With no config, nothing is requested and the callback is never called.
        config?.let { config ->
            UCLog.debug("BlacklistAccountManager", "refreshAccount showLoginPage = $showLogin")
            // Set before the request so the SDK's isShowAcPage sees it; onReqFinish resets it to
            // false before handing the result on.
            showLoginPage = showLogin
            AccountAgent.reqSignInAccount(
                appContext, config.getAppCode(),
                object : onReqAccountCallback<SignInAccount> {
                    override fun onReqStart() {}
                    override fun onReqLoading() {}
                    override fun onReqFinish(signInAccount: SignInAccount?) {
                        showLoginPage = false
                        callback.onResult(signInAccount)
                    }
                }
            )
        }
    }

    /**
     * 阻塞刷新账户，直接获取SignInAccount
     * 请勿在主线程中调用
     */
    fun refreshAccountBlocking(): SignInAccount? {
        // Holds the object lock for the whole request, so concurrent blocking refreshes run one at
        // a time, and setup, logout and addListener wait as well.
        synchronized(this) {
            initAccountSDK()
            config?.let {
                val countDownLatch = CountDownLatch(1)
                val accountList = ArrayList<SignInAccount>(1)
                UCLog.debug("BlacklistAccountManager", "start refreshAccount")
                AccountAgent.reqSignInAccount(
                    appContext, it.getAppCode(),
                    RefreshAccountCallback(accountList, countDownLatch)
                )
                // Waits at most 20 seconds; on timeout the list is still empty and null is
                // returned. RefreshAccountCallback stores an empty SignInAccount for a null
                // result, so a non-null return does not imply a logged-in user.
                countDownLatch.await(20000, TimeUnit.MILLISECONDS)
                UCLog.debug("BlacklistAccountManager", "refreshAccount accountList size = ${accountList.size}")
                if (accountList.size > 0) {
                    return accountList[0]
                } else {
                    return null
                }
            }
            return null
        }
    }

    @Synchronized
    fun logout(isClearLocal: Boolean) {
        // Uses the stored hashed user id to tell whether anyone was logged in: an empty id gives
        // NoneEvent, otherwise the id is cleared and LogoutEvent passes isClearLocal on to
        // listeners.
        val context = getContext() ?: return
        if (TextUtils.isEmpty(AccountPref.getUserId(context))) {
            dispatchState(AccountStateListener.NoneEvent())
        } else {
            AccountPref.clearUserId(context)
            dispatchState(AccountStateListener.LogoutEvent(isClearLocal))
        }
    }

    /** 阻塞初始化账户，刷新结果将回调到监听 */
    fun checkAccountState(refreshAccount: Boolean = false): SignInAccount? {
        initAccountSDK()

        val applicationContext = appContext
        if (applicationContext == null) {
            UCLog.error("BlacklistAccountManager", "checkAccountState bug applicationContext is null")
            return null
        }

        UCLog.debug("BlacklistAccountManager", "checkAccountState: getAccount start refresh = $refreshAccount")
        // With refresh it goes through reqSignInAccount, otherwise through getSignInAccount; both
        // block the caller on a latch for up to 20 seconds.
        val account = if (refreshAccount) refreshAccountBlocking() else fetchAccount()
        UCLog.debug("BlacklistAccountManager", "checkAccountState: getAccount account = $account")
        UCLog.debug("BlacklistAccountManager", "checkAccountState: account login: ${account?.isLogin}")
        // A null account from a timeout or missing config dispatches no event, while a
        // not-logged-in account is handled like logout(false).
        if (account != null) {
            if (account.isLogin) {
                checkLoginAccount(account)
            } else {
                logout(false)
            }
        }
        return account
    }

    /**
     * Later calls with another context or config are ignored. The SDK itself is not initialized
     * here but on the next account call.
     */
    fun setup(context: Context, accountConfig: AccountConfig, createDeviceProtectedContext: Boolean) {
        synchronized(this@BlacklistAccountManager) {
            if (!initialized) {
                appContext = context
                if (createDeviceProtectedContext) {
                    protectedContext = context.createDeviceProtectedStorageContext()
                }
                config = accountConfig
                initialized = true
            }
        }
    }

    private fun getContext(): Context? {
        // Before setup both are null, so logout and checkLoginAccount then return without storing
        // or dispatching anything.
        return if (protectedContext != null) protectedContext else appContext
    }

    /**
     * The stored id is a hash of the ssoid, so the fresh ssoid is hashed the same way before
     * comparing. An empty stored id leads to saving it and LoginEvent; a match gives
     * StillLoginEvent; a difference overwrites it and gives AccountChangeEvent.
     */
    private fun checkLoginAccount(signInAccount: SignInAccount) {
        val context = getContext()
        if (context != null) {
            val oldUserId = AccountPref.getUserId(context)
            UCLog.debug("BlacklistAccountManager", "checkLoginAccount: old userid = $oldUserId")
            val ssoid = signInAccount.userInfo.ssoid
            if (TextUtils.isEmpty(oldUserId)) {
                AccountPref.setUserId(context, ssoid)
                dispatchState(AccountStateListener.LoginEvent(signInAccount))
            } else {
                // Uses the same blank-to-empty mapping as putString2, so the value matches what
                // setUserId would store for this ssoid.
                val currentUserId = if (ssoid.isBlank()) "" else AccountPref.md5(ssoid.toByteArray())
                UCLog.debug("BlacklistAccountManager", "checkLoginAccount: current userid = $currentUserId")
                if (oldUserId == currentUserId) {
                    dispatchState(AccountStateListener.StillLoginEvent(signInAccount))
                } else {
                    AccountPref.setUserId(context, ssoid)
                    dispatchState(AccountStateListener.AccountChangeEvent(signInAccount))
                }
            }
        }
    }

    /**
     * Same latch pattern as refreshAccountBlocking, but it uses getSignInAccount and takes no
     * lock; it returns null on timeout or when config is missing.
     */
    fun fetchAccount(): SignInAccount? {
        initAccountSDK()
        config?.let { config ->
            val countDownLatch = CountDownLatch(1)
            val accountList = ArrayList<SignInAccount>(1)
            AccountAgent.getSignInAccount(
                appContext, config.getAppCode(),
                SyncAccountCallback(accountList, countDownLatch)
            )
            countDownLatch.await(20000, TimeUnit.MILLISECONDS)
            if (accountList.size > 0) {
                return accountList[0]
            }
        }
        return null
    }

    @Synchronized
    private fun initAccountSDK() {
        // Runs once per process. The env and context are whatever setup had provided by the first
        // call. Before setup it does nothing.
        if (!sdkInitialized && initialized) {
            UCLog.debug("BlacklistAccountManager", "initAccountSDK initAccountSDK")
            // The config's test flag selects ENV_TEST_1, otherwise the release environment is
            // used.
            val env = if (config?.isTestEnv() ?: false) {
                AccountSDKConfig.ENV.ENV_TEST_1
            } else {
                AccountSDKConfig.ENV.ENV_RELEASE
            }

            val sdkInitBuilder = AccountSDKConfig.Builder()
            AccountAgentClient.get().init(
                sdkInitBuilder
                    .context(appContext)
                    .env(env)
                    .extension(object : AccountExtension {
                        override fun isForeground(): Boolean {
                            // 判断应用是否在前台
                            return ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
                        }

                        // Returns the flag that refreshAccount sets, which tells the SDK whether a
                        // login page may be shown for the current request.
                        override fun isShowAcPage(): Boolean {
                            UCLog.debug("BlacklistAccountManager", "isShowAcPage: allow = $showLoginPage")
                            return showLoginPage
                        }
                    })
                    .create()
            )

            // Set only after init returns, so if init throws, the next call tries again.
            sdkInitialized = true
        }
    }

    /**
     * Calls listeners synchronously on the caller's thread, in the order they were registered.
     */
    private fun dispatchState(state: AccountStateListener.AccountStateEvent) {
        for (listener in listeners) {
            listener.onStateChanged(state)
        }
    }

    /**
     * Fills the one-slot list and then releases the latch; finally wakes the waiting thread even
     * if adding throws, and a null result becomes an empty SignInAccount.
     */
    private class RefreshAccountCallback(
        private val accountList: ArrayList<SignInAccount>,
        private val countDownLatch: CountDownLatch
    ) : onReqAccountCallback<SignInAccount> {
        override fun onReqStart() {
            UCLog.debug("BlacklistAccountManager", "refreshAccount onReqStart")
        }

        override fun onReqLoading() {
            UCLog.debug("BlacklistAccountManager", "refreshAccount onReqLoading")
        }

        override fun onReqFinish(signInAccount: SignInAccount?) {
            UCLog.debug("BlacklistAccountManager", "refreshAccount onReqFinish signInAccount = $signInAccount")
            try {
                if (signInAccount != null) {
                    accountList.add(signInAccount)
                } else {
                    accountList.add(SignInAccount())
                }
            } finally {
                countDownLatch.countDown()
            }
        }
    }

    /**
     * Behaves like RefreshAccountCallback without the logging; fetchAccount waits on it.
     */
    private class SyncAccountCallback(
        private val accountList: ArrayList<SignInAccount>,
        private val countDownLatch: CountDownLatch
    ) : onReqAccountCallback<SignInAccount> {
        override fun onReqStart() {}
        override fun onReqLoading() {}

        override fun onReqFinish(signInAccount: SignInAccount?) {
            try {
                if (signInAccount != null) {
                    accountList.add(signInAccount)
                } else {
                    accountList.add(SignInAccount())
                }
            } finally {
                countDownLatch.countDown()
            }
        }
    }
}
