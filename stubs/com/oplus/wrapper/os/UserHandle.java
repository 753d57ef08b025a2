package com.oplus.wrapper.os;

/**
 * Stand-in for the vendor addon wrapper of UserHandle: user ids come from the platform handle.
 */
public class UserHandle {
    private final android.os.UserHandle userHandle;

    public UserHandle(android.os.UserHandle userHandle) {
        this.userHandle = userHandle;
    }

    public static int myUserId() {
        return android.os.UserHandle.myUserId();
    }

    public int getIdentifier() {
        return userHandle.getIdentifier();
    }
}
