package com.heytap.backup.sdk.component.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.component.BRPluginHandler;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the backup SDK's plugin base: the steps the backup engine drives (preview, prepare,
 * pause, continue, cancel, destroy) and the files of the engine's folder, opened through the
 * engine's handler. The descriptors stay open while the plugin lives.
 */
public abstract class BRPlugin {
    private Context context;
    private BRPluginHandler handler;
    private BREngineConfig config;
    private final List<ParcelFileDescriptor> openFiles = new ArrayList<>();

    public void onCreate(Context context, BRPluginHandler handler, BREngineConfig config) {
        this.context = context;
        this.handler = handler;
        this.config = config;
    }

    public Context getContext() {
        return context;
    }

    public BREngineConfig getBREngineConfig() {
        return config;
    }

    public FileDescriptor getFileDescriptor(String path) {
        return getFileDescriptor(path, ParcelFileDescriptor.MODE_WRITE_ONLY
                | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
    }

    /** Null when the engine cannot open the file. */
    public FileDescriptor getFileDescriptor(String path, int mode) {
        ParcelFileDescriptor file = handler.openFile(path, mode);
        if (file == null) {
            return null;
        }
        openFiles.add(file);
        return file.getFileDescriptor();
    }

    public abstract Bundle onPreview(Bundle param);

    public abstract Bundle onPrepare(Bundle param);

    public abstract void onPause(Bundle param);

    public abstract void onContinue(Bundle param);

    public abstract void onCancel(Bundle param);

    public abstract Bundle onDestroy(Bundle param);
}
