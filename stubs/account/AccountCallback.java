package account;

/** Stand-in for the sync SDK's callback of an account fetch. */
public interface AccountCallback {
    void onResult(AccountInfo info);
}
