package com.oplus.wrapper.content;

/**
 * Stand-in for the vendor addon wrapper of Intent: the platform's hidden intent actions.
 */
public final class Intent {
    public static final String ACTION_CALL_PRIVILEGED = android.content.Intent.ACTION_CALL_PRIVILEGED;

    private Intent() {
    }
}
