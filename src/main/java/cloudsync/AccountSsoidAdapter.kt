/*
 * Turns a sign-in result into an ssoid notification: a logged-in account passes its user-info
 * ssoid to the callback, while a null or logged-out result passes null.
 */
package cloudsync

import account.SignInCallback
import com.heytap.usercenter.accountsdk.model.SignInAccount

/**
 * 账号SSOID适配器
 */
internal class AccountSsoidAdapter(
    private val callBack: CloudSyncManager2.SsoidCallback
) : SignInCallback {
    override fun onResult(result: SignInAccount?) {
        val ssoid = if (result?.isLogin == true) {
            result.userInfo?.ssoid
        } else {
            null
        }
        callBack.onSsoidChanged(ssoid)
    }
}
