package com.heytap.backup.sdk.component.plugin;

import android.os.Bundle;

/** Stand-in for the backup SDK's backup plugin: writes the app's data into the engine's folder. */
public abstract class BackupPlugin extends BRPlugin {
    public abstract void onBackup(Bundle param);
}
