package android.view;

import android.util.Log;

/**
 * Stand-in for the vendor framework's window manager extension. A keyguard request (such as
 * collapsing the secondary-home panels) is only logged: the platform has no such request.
 */
public class OplusWindowManager {
    private static final String TAG = "OplusWindowManager";

    public OplusWindowManager() {
    }

    public void requestKeyguard(String command) {
        Log.d(TAG, "requestKeyguard " + command);
    }
}
