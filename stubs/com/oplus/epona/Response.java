package com.oplus.epona;

import android.os.Bundle;

/**
 * Stand-in for the vendor IPC library's response: whether the call succeeded, its result bundle
 * and, on failure, the reason.
 */
public final class Response {
    private final boolean successful;
    private final Bundle bundle;
    private final String message;

    private Response(boolean successful, Bundle bundle, String message) {
        this.successful = successful;
        this.bundle = bundle;
        this.message = message;
    }

    public static Response success(Bundle bundle) {
        return new Response(true, bundle, "");
    }

    public static Response failure(String message) {
        return new Response(false, new Bundle(), message);
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public String getMessage() {
        return message;
    }
}
