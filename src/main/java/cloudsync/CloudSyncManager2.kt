/*
 * Coordinates per-module cloud sync. The static init wires the account manager, push agent and
 * sync config, and getHandler then lazily builds one SyncManager per supported module from those
 * values. Aldator push messages, logins, switch changes and explicit requests all reach
 * startSyncForAccount. It checks the account against the cached current account, or against the
 * stored last user id, and then either stops sync or calls initToStartSync. Each module's last
 * sync time is kept in the "sync_pref" preferences and, together with the module's syncGap,
 * decides whether a START_APP request actually syncs.
 */
package cloudsync

import account.AccountPref
import account.BlacklistAccountManager
import account.UCLog
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.text.TextUtils
import app.agent.SyncConfig
import app.agent.SyncLogger
import app.agent.SyncManager
import app.agent.SyncRequestSource
import app.push.PushUtils
import app.result.SyncManagerData
import app.result.Zone
import com.heytap.cloudkit.libsync.ext.CloudSyncManager
import com.heytap.cloudkit.libsync.push.CloudPushMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import push.PushAgent
import push.PushListener
import push.PushLogger
import push.SptDataMessage
import java.util.concurrent.ConcurrentHashMap

class CloudSyncManager2 {

    /**
     * Set once ensureSyncRegistered has registered pushListener and cleared by unregisterSync, so
     * the listener is registered once per cycle.
     */
    private var initialized = false
    /**
     * Account of the last started sync; stopSyncModule clears it, and while it is null
     * startSyncForAccount falls back to the stored last user id.
     */
    private var currentAccountId: String? = null

    /**云推送监听器*/
    private val pushListener: PushListener = object : PushListener {
        // Runs on Dispatchers.Default in GlobalScope, so token registration with the cloud SDK is
        // tied to no lifecycle and does not block the push callback.
        override fun onRegisterSuccess(token: String?) {
            GlobalScope.launch(Dispatchers.Default) {
                CloudSyncManager.getInstance().registerPush(token)
            }
        }

        override fun onRegisterFailed(resultCode: Int, message: String?) {
            PushLogger.error(TAG, "onRegisterFailed resultCode: $resultCode;message: $message")
        }

        override fun parseMessage(sptDataMessage: SptDataMessage): Boolean {
            val content = sptDataMessage.content ?: return false
            // Malformed JSON throws inside runCatching, is logged, and getOrNull turns it into a
            // false result; a missing key yields an empty string from optString, which then fails
            // the channel check.
            val channel = runCatching {
                JSONObject(content).optString("channel")
            }.onFailure {
                PushLogger.error(TAG, "parseMessage return e $it")
            }.getOrNull() ?: return false

            // Only messages on the "aldator" channel are claimed; any other channel returns
            // false.
            if ("aldator" != channel) {
                PushLogger.error(TAG, "parseMessage return channel $channel")
                return false
            }

            val message = CloudSyncManager.parsePushMessage(content)
            SyncLogger.debug("CloudSyncManager", "parseMessage message = $message")
            // Only a SYNC handle type with a non-null module starts a sync, launched
            // asynchronously so parseMessage returns without waiting for it.
            if (CloudPushMessage.HandleType.SYNC == message?.handleType) {
                val module = message.module
                if (null != module) {
                    GlobalScope.launch(Dispatchers.Default) {
                        pushToStartSync(module)
                    }
                }
            }
            // Any aldator message returns true, even when no sync is started.
            return true
        }
    }

    /**
     * Writes "<type>_last_sync_time" with an asynchronous apply and does nothing before init sets
     * appContext; stopSyncModule writes 0 here.
     */
    private fun saveLastSyncTime(type: String, value: Long) {
        appContext?.getSharedPreferences("sync_pref", Context.MODE_PRIVATE)
                ?.edit()
                ?.putLong("${type}_last_sync_time", value)
                ?.apply()
    }

    /**
     * START_APP requests sync only when needSync is true or the handler reports dirty data, while
     * every other source syncs unconditionally; the time is saved only when a handler exists.
     */
    private fun initToStartSync(module: String, accountId: String, requestSource: SyncRequestSource) {
        currentAccountId = accountId
        ensureSyncRegistered()
        if (SyncRequestSource.START_APP == requestSource) {
            val needSync = needSync(module)
            SyncLogger.debug(TAG, "initToStartSync not start needSync:$needSync")
            if (!needSync) {
                // A missing handler makes this null, and "!= true" treats that as no dirty data,
                // so the method returns.
                if (getHandler(module)?.hasDirtyData() != true) {
                    return
                }
            }
            appContext?.let {
                StatisticsUtils.trackSyncStep(
                    it,
                    "startSync same account START_APP needSync:$needSync"
                )
            }
            getHandler(module)?.let {
                it.startSync(accountId, requestSource)
                saveLastSyncTime(module, System.currentTimeMillis())
            }
        } else {
            appContext?.let { StatisticsUtils.trackSyncStep(it, "startSync same account requestSource:$requestSource") }
            getHandler(module)?.let {
                it.startSync(accountId, requestSource)
                saveLastSyncTime(module, System.currentTimeMillis())
            }
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var appContext: Application? = null

        /**
         * Maps a module name to a factory for its SyncData, and each factory is invoked in
         * initHandlers.
         */
        private var supportModules: HashMap<String, () -> SyncData>? = null
        private var syncConfig: SyncConfig? = null
        private const val TAG = "CloudSyncManager"

        /**
         * Per-module syncGap compared by needSync against millisecond differences, filled in
         * initHandlers.
         */
        private val lastSyncTimes = ConcurrentHashMap<String, Long>()

        @SuppressLint("StaticFieldLeak")
        @JvmField
        val instance = CloudSyncManager2()

        private val syncHandlers = HashMap<String, SyncManager>()

        /**
         * Builds nothing unless appContext, supportModules and syncConfig are all set, so calls
         * made before init leave the map empty. Every module whose factory returns non-null data
         * gets a SyncManager, and all of them share one AccountInfoProvider.
         */
        private fun initHandlers() {
            val supportModules = supportModules
            val application = appContext
            val syncConfig = syncConfig
            if (supportModules != null && application != null && syncConfig != null) {
                val accountInfo = AccountInfoProvider()
                val map = HashMap<String, SyncManagerData>()
                for (key in supportModules.keys) {
                    supportModules[key]?.invoke()?.let { data ->
                        lastSyncTimes[key] = data.syncGap
                        val agent = data.syncAgent
                        val zones = data.zones
                        map[key] = SyncManagerData(agent, accountInfo, zones)
                    }
                }
                map.keys.forEach { key ->
                    map[key]?.let {
                        syncHandlers[key] = SyncManager(application, syncConfig, key, it)
                    }
                }
            }

        }

        @Synchronized
        fun getHandler(type: String): SyncManager? {
            // Because only an empty map triggers a build, calls keep retrying until init has run
            // and some module produced data, and built handlers are never rebuilt by a later init.
            if (syncHandlers.isEmpty()) {
                initHandlers()
            }
            return syncHandlers[type]
        }

        /**
         * appContext is set first, but handlers can only be built after syncConfig is assigned
         * near the end. The account listener receives the module keys.
         */
        @Synchronized
        fun init(
            application: Application,
            syncManagerConfig: BaseSyncConfig,
            supportModules: HashMap<String, () -> SyncData>,
            allowBaseUrlOverride: Boolean = false
        ) {
            appContext = application
            val localSupportModules = supportModules
            val signInRequest = syncManagerConfig.buildSyncRequest()
            BlacklistAccountManager.setup(
                application,
                signInRequest,
                allowBaseUrlOverride
            )
            BlacklistAccountManager.addListener(
                SyncAccountStateListener(
                    application,
                    localSupportModules.keys
                )
            )

            PushAgent.instance.init(application, syncManagerConfig.mode, syncManagerConfig.source)
            CloudSyncManager2.supportModules = localSupportModules

            CloudSyncManager2.syncConfig = syncManagerConfig.buildSyncConfig()
            // Registers pushListener through initCloudSdk so push messages reach parseMessage.
            instance.initCloudSdk(application)
        }

        fun setDebug(isDebug: Boolean) {
            UCLog.setEnabled(isDebug)
            PushLogger.setEnabled(isDebug)
            SyncLogger.setDebugEnabled(isDebug)
            SyncManager.setLogEnabled(isDebug)
            PushAgent.setDebug(isDebug)
        }
    }

    /**
     * 初始化云相关的功能
     */
    private fun initCloudSdk(context: Context) {
        PushUtils.initPush(context)
        PushUtils.registerListener(pushListener)
    }

    /**
     * 确保同步已经注册
     */
    @Synchronized
    private fun ensureSyncRegistered() {
        if (!initialized) {
            PushUtils.registerListener(pushListener)
            SyncLogger.debug(TAG, "initSync initSync")
            initialized = true
        }
        if (!PushUtils.isRegistered()) {
            PushUtils.registerWithTimeout(pushListener)
        }
    }

    /**
     * Returns false for a module without a gap or before init. A missing stored time reads as -1,
     * so the elapsed value is about the current epoch time. For example, with a gap of 3,600,000
     * and a stored time of 1,000,000, a now of 4,000,000 gives 3,000,000 and false, while a now of
     * 5,000,000 gives 4,000,000 and true; abs covers a clock that moved back.
     */
    private fun needSync(syncType: String): Boolean {
        val lastSyncTime = lastSyncTimes[syncType] ?: return false
        appContext?.let {
            return Math.abs(System.currentTimeMillis() -
                    it.getSharedPreferences("sync_pref", Context.MODE_PRIVATE)
                        .getLong("${syncType}_last_sync_time", -1)) > lastSyncTime
        }
        return false
    }

    /**
     * 取消注册同步
     */
    @Synchronized
    private fun unregisterSync() {
        if (initialized) {
            PushUtils.unregisterWithCancel(pushListener)
            initialized = false
        }
    }

    /**
     * The putString2 result becomes openSwitch's result when the account changed.
     */
    private fun saveLastUserId(context: Context, module: String, accountId: String): Boolean {
        val lastUserIdKey = "${module}_last_user_id"
        return AccountPref.putString2(
            context,
            lastUserIdKey,
            accountId
        )
    }

    /**
     * True when nothing is stored under "<module>_last_user_id" or the stored value differs from
     * AccountPref.hashString(accountId).
     */
    fun isDiffLastAccount(context: Context, module: String, accountId: String): Boolean {
        val lastUserIdKey = "${module}_last_user_id"
        val lastUserId = AccountPref.getString2(context, lastUserIdKey)
        var accountChange = TextUtils.isEmpty(lastUserId)
        val hashId = AccountPref.hashString(accountId)
        if (hashId != lastUserId) {
            accountChange = true
        }
        SyncLogger.debug(TAG, "isDiffLastAccount accountChange:$accountChange")
        return accountChange
    }

    fun isSwitchOpen(module: String): Boolean {
        val switchOpen = getHandler(module)?.isSyncSwitchOn() ?: false
        SyncLogger.debug(TAG, "isSwitchOpen switchOpen = $switchOpen")
        return switchOpen
    }

    /**
     * After setSyncSwitch2 succeeds, a different account stops sync while keeping the switch and
     * saves the new id, then sync starts with OPEN. It returns false if appContext is null, even
     * though the switch call already ran.
     */
    fun openSwitch(module: String, open: Boolean, accountId: String): Boolean {
        var result = getHandler(module)?.setSyncSwitch2(open)?: false

        SyncLogger.debug(TAG, "openSwitch = $result")
        if (result) {
            // 开关打开后开始同步
            SyncLogger.debug("SyncHandler", "openToStartSync")
            val context = appContext ?: return false
            if (isDiffLastAccount(context, module, accountId)) {
                // accountChange=true keeps stopSync from closing the switch that was just opened.
                stopSync(module, true)
                result = saveLastUserId(context, module, accountId)
            }
            if (result) {
                initToStartSync(module, accountId, SyncRequestSource.OPEN)
                StatisticsUtils.trackEmergencySosSwitch(context, true)
            }
        }
        return result
    }

    /**
     * 推送到启动同步
     */
    fun pushToStartSync(module: String) {
        SyncLogger.debug(TAG, "pushToStartSync")
        startSync(module, SyncRequestSource.PUSH)
    }

    /**
     * 添加账号变更监听
     *
     */
    fun addAccountListener(callBack: SsoidCallback) {
        // The adapter reports the refreshed account's ssoid, or null when no account is logged in.
        BlacklistAccountManager.refreshAccount(AccountSsoidAdapter(callBack), true)
    }

    /**
     * 启动同步
     *
     */
    fun startSync(module: String, requestSource: SyncRequestSource): Boolean {
        SyncLogger.debug(TAG, "startSync module = $module;requestSource = $requestSource")
        val isSwitchOpen = getHandler(module)?.isSyncSwitchOn() ?: false
        SyncLogger.debug(TAG, "startSync isSwitchOpen = $isSwitchOpen")
        if (isSwitchOpen) {
            val account = BlacklistAccountManager.fetchAccount()
            if (account?.isLogin == true) {
                val ssoid = account.userInfo?.ssoid
                if (ssoid != null) {
                    if (!startSyncForAccount(module, ssoid, requestSource)) {
                        appContext?.let { StatisticsUtils.trackSyncStep(it, "startSync account change") }
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * 关闭同步
     */
    @Synchronized
    fun stopSyncModule(
        module: String,
        cancelSchedule: Boolean,
        cancelPushRequest: Boolean,
        cancelDownloading: Boolean
    ) {
        unregisterSync()
        saveLastSyncTime(module, 0L)
        currentAccountId = null
        getHandler(module)?.stopSync(
            cancelSchedule,
            cancelPushRequest,
            cancelDownloading
        )
    }

    /**
     * 关闭同步
     *
     * @param accountChange 账号是否更换，如果为true，则在切换关闭时，不禁用全局开关
     */
    @Synchronized
    fun stopSync(module: String, accountChange: Boolean = false): Boolean {
        appContext?.let { StatisticsUtils.trackSyncStep(it, "stopSync accountChange") }
        stopSyncModule(
            module,
            false,
            false,
            true
        )
        var result = true
        if (!accountChange) {
            result = getHandler(module)?.closeSyncSwitch()?: false
        }
        return result
    }

    /**
     * 账号登录变更
     *
     */
    @Synchronized
    fun onAccountLogin(module: String, accountId: String) {
        val switchOpen = getHandler(module)?.isSyncSwitchOn() ?: false
        SyncLogger.debug(TAG, "accountLogin isSwitchOpen = $switchOpen")
        if (switchOpen) {
            startSyncForAccount(module, accountId, SyncRequestSource.LOGIN)
        }
    }

    /**
     * 同步当前账号
     *
     */
    fun startSyncForAccount(
        module: String,
        accountId: String,
        requestSource: SyncRequestSource
    ): Boolean {
        synchronized(this) {
            val currentAccountId = currentAccountId
            if (null == currentAccountId) {
                // Without appContext the stored id can't be read, so no sync starts.
                val context = appContext ?: return false
                if (isDiffLastAccount(context, module, accountId)) {
                    stopSync(module)
                    return false
                }
            } else if (accountId != currentAccountId) {
                stopSync(module)
                return false
            }
            initToStartSync(module, accountId, requestSource)
            return true
        }
    }

    /**
     * 关闭同步开关
     *
     */
    @Synchronized
    fun onSwitchClosed(module: String): Boolean {
        appContext?.let { StatisticsUtils.trackSyncStep(it, "stopSync closeSwitch") }
        stopSyncModule(
            module,
            false,
            false,
            false
        )
        val handler = getHandler(module)?.closeSyncSwitch()?: false
        if (handler) {
            appContext?.let { StatisticsUtils.trackEmergencySosSwitch(it, false) }
        }
        return handler
    }

    /**
     * 获取当前的ssoid
     *
     */
    fun getCurrentSsoid(): String? {
        val account = BlacklistAccountManager.simpleAccount
        SyncLogger.debug("CloudSyncManager", "isSwitchOpen account isLogin = ${account.isLogin}")
        if (account.isLogin) {
            return account.userInfo?.ssoid
        }
        return null
    }

    /**
     * 获取当前分区是否有云端数据
     *
     */
    fun syncZoneData(module: String, syncZone: Zone, time: Long): Int {
        return getHandler(module)?.hasServerData(module, syncZone.name, syncZone.recordType, time) ?:-1
    }

    /**
     * Implemented by callers of addAccountListener, where null means no logged-in account.
     */
    interface SsoidCallback {
        fun onSsoidChanged(ssoid: String?)
    }
}
