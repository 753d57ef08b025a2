package com.heytap.backup.sdk.common.host;

/**
 * Stand-in for the backup SDK's engine configuration: the folders the backup engine writes a
 * backup to and reads a restore from, as the engine hands them to each plugin.
 */
public class BREngineConfig {
    private final String backupRootPath;
    private final String restoreRootPath;

    public BREngineConfig(String backupRootPath, String restoreRootPath) {
        this.backupRootPath = backupRootPath;
        this.restoreRootPath = restoreRootPath;
    }

    public String getBackupRootPath() {
        return backupRootPath;
    }

    public String getRestoreRootPath() {
        return restoreRootPath;
    }
}
