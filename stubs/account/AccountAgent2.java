package account;

/** Stand-in for the sync SDK's account source: the app hands the SDK an agent that fetches the signed-in account. */
public interface AccountAgent2 {
    void fetchAccountInfo(AccountCallback callback);
}
