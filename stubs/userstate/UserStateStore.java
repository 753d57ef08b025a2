package userstate;

import android.content.Context;
import android.content.SharedPreferences;

import appcontext.ContextProvider;

/**
 * Stand-in for the sync SDK's user-state store: the last user the SDK synced for and whether the
 * server has shut the sync service down, kept in the app's preferences.
 */
public final class UserStateStore {
    private static final UserStateStore INSTANCE = new UserStateStore();

    private UserStateStore() {
    }

    public static UserStateStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return ContextProvider.getContext().getSharedPreferences("cloud_user_state", Context.MODE_PRIVATE);
    }

    public String getLastUserId() {
        return prefs().getString("last_user_id", "");
    }

    public void setLastUserId(String userId) {
        prefs().edit().putString("last_user_id", userId).apply();
    }

    public boolean isServerShutdown() {
        return prefs().getBoolean("server_shutdown", false);
    }
}
