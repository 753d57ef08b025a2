package account;

/** Stand-in for the sync SDK's account holder: asks the app's agent for the current account whenever the SDK needs it. */
public final class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    private volatile AccountAgent2 agent;

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public void setAccountAgent(AccountAgent2 accountAgent) {
        agent = accountAgent;
    }

    /** The current account; a signed-out one when the app gave no agent or the agent answers nothing. */
    public AccountInfo getAccountInfo() {
        AccountInfo[] result = new AccountInfo[1];
        AccountAgent2 current = agent;
        if (current != null) {
            current.fetchAccountInfo(info -> result[0] = info);
        }
        return result[0] != null ? result[0] : new AccountInfo();
    }

    public boolean isLogin() {
        return getAccountInfo().isLogin();
    }

    public String getToken() {
        String token = getAccountInfo().getToken();
        return token == null ? "" : token;
    }
}
