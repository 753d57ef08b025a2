package com.heytap.usercenter.accountsdk.model;

/** Stand-in for the account SDK's locally kept account: token, device, name and ssoid. */
public class AccountEntity {
    public String authToken;
    public String deviceId;
    public String accountName;
    public String ssoid;
}
