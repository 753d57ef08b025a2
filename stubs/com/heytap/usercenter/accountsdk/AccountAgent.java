package com.heytap.usercenter.accountsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.heytap.usercenter.accountsdk.http.AccountNameTask;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.BasicUserInfo;
import com.heytap.usercenter.accountsdk.model.SignInAccount;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the account SDK and the account app behind it. The phone's account is kept here:
 * signed out until someone signs in with {@link #signIn} (what the account app does when a person
 * signs in), which also sends the account app's login broadcast; {@link #signOut} sends the logout
 * broadcast. A request made while signed out with the app allowing it ({@code isShowAcPage}) opens
 * the account app's sign-in page ({@link #ACTION_SIGN_IN}), as the SDK does, and answers signed out.
 * A server asks {@link #accountOf} which account a token belongs to.
 */
public final class AccountAgent {
    /** The account app's sign-in page. */
    public static final String ACTION_SIGN_IN = "com.heytap.usercenter.action.SIGN_IN";
    public static final String ACTION_LOGIN = "oplus.intent.action.usercenter.ACCOUNT_LOGIN";
    public static final String ACTION_LOGOUT = "oplus.intent.action.usercenter.ACCOUNT_LOGOUT";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static AccountEntity signedIn;
    /** The account service's side: each token it issued that is still valid, and its account. */
    private static final Map<String, String> TOKENS = new HashMap<>();

    private AccountAgent() {
    }

    /** A person signs in on the phone with this account id and name. */
    public static void signIn(Context context, String ssoid, String accountName) {
        AccountEntity entity = new AccountEntity();
        entity.ssoid = ssoid;
        entity.accountName = accountName;
        entity.authToken = UUID.randomUUID().toString();
        entity.deviceId = "device";
        synchronized (AccountAgent.class) {
            signedIn = entity;
            TOKENS.put(entity.authToken, ssoid);
        }
        context.sendBroadcast(new Intent(ACTION_LOGIN));
    }

    /** The person signs out on the phone. */
    public static void signOut(Context context, boolean clearData) {
        synchronized (AccountAgent.class) {
            if (signedIn != null) {
                TOKENS.remove(signedIn.authToken);
            }
            signedIn = null;
        }
        context.sendBroadcast(new Intent(ACTION_LOGOUT).putExtra("com.heytap.usercenter.clean_data", clearData));
    }

    /** The account a server asks about: the one the token was issued to, or null when it is not valid. */
    public static synchronized String accountOf(String token) {
        return token == null ? null : TOKENS.get(token);
    }

    public static synchronized AccountEntity getAccountEntity(Context context, String appCode) {
        return signedIn;
    }

    /** The current account, without showing anything. */
    public static void getSignInAccount(Context context, String appCode,
            AccountNameTask.onReqAccountCallback<SignInAccount> callback) {
        callback.onReqStart();
        callback.onReqFinish(current());
    }

    /** The current account; when signed out and the app allows it, the sign-in page opens first. */
    public static void reqSignInAccount(Context context, String appCode,
            AccountNameTask.onReqAccountCallback<SignInAccount> callback) {
        callback.onReqStart();
        SignInAccount account = current();
        AccountSDKConfig config = AccountAgentClient.get().getConfig();
        if (!account.isLogin && config != null && config.extension != null && config.extension.isShowAcPage()) {
            Context app = config.context != null ? config.context : context;
            MAIN.post(() -> app.startActivity(new Intent(ACTION_SIGN_IN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        }
        callback.onReqFinish(account);
    }

    private static synchronized SignInAccount current() {
        SignInAccount account = new SignInAccount();
        if (signedIn != null) {
            account.isLogin = true;
            account.token = signedIn.authToken;
            account.deviceId = signedIn.deviceId;
            account.resultCode = "0";
            BasicUserInfo user = new BasicUserInfo();
            user.ssoid = signedIn.ssoid;
            user.accountName = signedIn.accountName;
            account.userInfo = user;
        } else {
            account.resultCode = "-1";
            account.resultMsg = "not signed in";
        }
        return account;
    }
}
