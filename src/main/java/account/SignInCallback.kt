/*
 * One-method callback through which refreshAccount returns the SDK's account, which may be null.
 */
package account

import com.heytap.usercenter.accountsdk.model.SignInAccount

interface SignInCallback {
    fun onResult(signInAccount: SignInAccount?)
}
