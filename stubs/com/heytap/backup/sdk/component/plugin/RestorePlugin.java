package com.heytap.backup.sdk.component.plugin;

import android.os.Bundle;

/** Stand-in for the backup SDK's restore plugin: reads the app's data back from the engine's folder. */
public abstract class RestorePlugin extends BRPlugin {
    public abstract void onRestore(Bundle param);
}
