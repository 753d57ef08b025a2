package com.heytap.usercenter.accountsdk.model;

/** Stand-in for the account SDK's sign-in result: signed in or not, its token and user. */
public class SignInAccount {
    public boolean isLogin;
    public String token;
    public String deviceId;
    public String resultCode;
    public String resultMsg;
    public BasicUserInfo userInfo;

    @Override
    public String toString() {
        return "SignInAccount(isLogin=" + isLogin + ", ssoid=" + (userInfo == null ? null : userInfo.ssoid) + ")";
    }
}
