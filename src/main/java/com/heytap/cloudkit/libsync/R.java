package com.heytap.cloudkit.libsync;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 2131755073;

        private string() {
        }
    }
}
