package com.heytap.backup.sdk.component;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.component.plugin.BRPlugin;

/**
 * Stand-in for the backup SDK's plugin service, which the backup engine binds. The service's
 * manifest meta-data name its plugin classes ({@link #META_BACKUP_PLUGIN},
 * {@link #META_RESTORE_PLUGIN}); the binder creates them for the engine, which then drives their
 * steps.
 */
public class BRPluginService extends Service {
    public static final String ACTION = "com.heytap.backup.action.BR_PLUGIN";
    public static final String META_BACKUP_PLUGIN = "backup_plugin";
    public static final String META_RESTORE_PLUGIN = "restore_plugin";

    /** The binder the engine gets: it creates the plugin of one kind for a run. */
    public class PluginBinder extends Binder {
        public BRPlugin createPlugin(boolean restore, BRPluginHandler handler, BREngineConfig config) {
            try {
                Bundle metaData = getPackageManager().getServiceInfo(
                        new ComponentName(BRPluginService.this, BRPluginService.this.getClass()),
                        PackageManager.GET_META_DATA).metaData;
                String name = metaData.getString(restore ? META_RESTORE_PLUGIN : META_BACKUP_PLUGIN);
                BRPlugin plugin = (BRPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
                plugin.onCreate(getApplicationContext(), handler, config);
                return plugin;
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                throw new IllegalStateException("no plugin declared for " + getClass().getName(), e);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new PluginBinder();
    }
}
