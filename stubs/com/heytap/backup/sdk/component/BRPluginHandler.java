package com.heytap.backup.sdk.component;

import android.os.ParcelFileDescriptor;

/**
 * Stand-in for the backup SDK's handler between a plugin and the backup engine: the engine opens
 * the files of its backup folder for the plugin (ParcelFileDescriptor modes).
 */
public interface BRPluginHandler {
    ParcelFileDescriptor openFile(String path, int mode);
}
