package com.heytap.usercenter.accountsdk.http;

/** Stand-in for the account SDK's request task; only its callback type is used. */
public final class AccountNameTask {
    private AccountNameTask() {
    }

    /** Progress and result of one account request. */
    public interface onReqAccountCallback<T> {
        void onReqStart();

        void onReqLoading();

        void onReqFinish(T result);
    }
}
