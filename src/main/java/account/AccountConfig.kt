/*
 * Abstract settings holder that gives the account manager an app code, a test-environment flag and
 * a login switch.
 */
package account

abstract class AccountConfig(
    private val appCode: String,
    private val appHost: String,
    private val appSecret: String,
    private val testEnv: Boolean
) {

    fun getAppCode(): String = appCode

    /** 是否测试环境 */
    fun isTestEnv(): Boolean = testEnv

    /** 是否允许登录 */
    abstract fun isLoginEnabled(): Boolean
}
