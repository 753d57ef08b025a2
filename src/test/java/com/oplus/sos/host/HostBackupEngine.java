package com.oplus.sos.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.component.BRPluginHandler;
import com.heytap.backup.sdk.component.BRPluginService;
import com.heytap.backup.sdk.component.plugin.BRPlugin;
import com.heytap.backup.sdk.component.plugin.BackupPlugin;
import com.heytap.backup.sdk.component.plugin.RestorePlugin;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The system backup app's part (the backup engine): it binds the app's backup plugin service as
 * the manifest declares it, and drives a backup into its folder or a restore from it step by step
 * (preview, prepare, backup or restore, destroy), opening the folder's files for the plugin.
 * {@link #newPhone()} gives the restore a phone without the app's data, as after a phone clone.
 */
public final class HostBackupEngine implements BRPluginHandler {
    private final File folder;

    public HostBackupEngine(File folder) {
        this.folder = folder;
    }

    /** Backs the app's settings up into the folder; the plugin's final progress bundle. */
    public Bundle backup() {
        return run(false);
    }

    /** Restores the app's settings from the folder; the plugin's final progress bundle. */
    public Bundle restore() {
        return run(true);
    }

    private Bundle run(boolean restore) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(BRPluginService.ACTION).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        ComponentName component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        ServiceController<? extends Service> service = Robolectric.buildService(serviceClass(component), intent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.get().onBind(intent));
        IBinder[] bound = new IBinder[1];
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                bound[0] = null;
            }
        };
        app.bindService(new Intent(intent).setComponent(component), connection, Context.BIND_AUTO_CREATE);
        ShadowLooper.idleMainLooper();
        BRPlugin plugin = ((BRPluginService.PluginBinder) bound[0]).createPlugin(restore, this,
                new BREngineConfig(folder.getPath(), folder.getPath()));
        Bundle param = new Bundle();
        plugin.onPreview(param);
        plugin.onPrepare(param);
        if (restore) {
            ((RestorePlugin) plugin).onRestore(param);
        } else {
            ((BackupPlugin) plugin).onBackup(param);
        }
        Bundle result = plugin.onDestroy(param);
        ShadowLooper.idleMainLooper();
        app.unbindService(connection);
        service.destroy();
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(ComponentName component) {
        try {
            return (Class<? extends Service>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("the manifest names a missing service " + component, e);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(String path, int mode) {
        File file = new File(path);
        if ((mode & ParcelFileDescriptor.MODE_CREATE) != 0) {
            file.getParentFile().mkdirs();
        }
        try {
            return ParcelFileDescriptor.open(file, mode);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /** The phone the backup is restored on: the app's preferences empty and the system settings new. */
    public static void newPhone() {
        Application app = RuntimeEnvironment.getApplication();
        File[] files = new File(app.getDataDir(), "shared_prefs").listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().replaceFirst("\\.xml$", "");
                SharedPreferences prefs = app.getSharedPreferences(name, Context.MODE_PRIVATE);
                prefs.edit().clear().commit();
            }
        }
        ShadowSettings.ShadowGlobal.reset();
        ShadowSettings.ShadowSystem.reset();
        ShadowSettings.ShadowSecure.reset();
    }
}
