/*
 * Returns one of four fixed push credential strings, chosen by OsVersionUtils.isFlagEnabledS() and
 * the isTestEnv argument.
 */
package app.push

import com.oplus.sos.utils.OsVersionUtils

/**
 * 推送鉴权用的 appId / appSecret，按系统版本与测试环境区分。
 */
object PushAppKeys {
    /**
     * appId and appSecret branch the same way, so the same isTestEnv gives a matching pair.
     */
    @JvmStatic
    fun appId(isTestEnv: Boolean): String =
        if (OsVersionUtils.isFlagEnabledS()) {
            if (isTestEnv) "YOUR_PUSH_APP_ID_S_TEST" else "YOUR_PUSH_APP_ID_S_RELEASE"
        } else {
            if (isTestEnv) "YOUR_PUSH_APP_ID_TEST" else "YOUR_PUSH_APP_ID_RELEASE"
        }

    @JvmStatic
    fun appSecret(isTestEnv: Boolean): String =
        if (OsVersionUtils.isFlagEnabledS()) {
            if (isTestEnv) "YOUR_PUSH_APP_SECRET_S_TEST" else "YOUR_PUSH_APP_SECRET_S_RELEASE"
        } else {
            if (isTestEnv) "YOUR_PUSH_APP_SECRET_TEST" else "YOUR_PUSH_APP_SECRET_RELEASE"
        }
}
