package com.heytap.usercenter.accountsdk.model;

/** Stand-in for the account SDK's user info: the account's id (ssoid), name, avatar and status. */
public class BasicUserInfo {
    public String ssoid;
    public String accountName;
    public String avatarUrl;
    public String status;
}
