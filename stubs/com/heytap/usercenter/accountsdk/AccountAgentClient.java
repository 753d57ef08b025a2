package com.heytap.usercenter.accountsdk;

/** Stand-in for the account SDK's client: keeps the configuration the app initialised it with. */
public final class AccountAgentClient {
    private static final AccountAgentClient INSTANCE = new AccountAgentClient();
    private volatile AccountSDKConfig config;

    private AccountAgentClient() {
    }

    public static AccountAgentClient get() {
        return INSTANCE;
    }

    public void init(AccountSDKConfig config) {
        this.config = config;
    }

    AccountSDKConfig getConfig() {
        return config;
    }
}
