package com.oplus.sos.host;

import java.io.File;

/**
 * The phone's device-protected data directory of the app, /data/user_de/0/com.oplus.sos: the app
 * keeps its config files there under that full path, which a phone has and Robolectric does not.
 * The host makes it at that path, empty as on a new phone, and removes it (with the parents it
 * made) afterwards. Needs a host that may write /data (the build runs as root).
 */
public final class HostDeviceStorage {
    public static final File APP_DIR = new File("/data/user_de/0/com.oplus.sos");

    private HostDeviceStorage() {
    }

    /** A new phone: the directory is there and empty. */
    public static void create() {
        remove();
        if (!APP_DIR.mkdirs()) {
            throw new IllegalStateException("the host cannot make " + APP_DIR);
        }
    }

    public static void remove() {
        delete(APP_DIR);
        for (File parent = APP_DIR.getParentFile(); parent != null && parent.getParentFile() != null;
                parent = parent.getParentFile()) {
            String[] left = parent.list();
            if (left == null || left.length > 0 || !parent.delete()) {
                return;
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
