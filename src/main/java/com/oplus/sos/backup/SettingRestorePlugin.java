/*
 * Restores the SOS settings from the file SettingBackupPlugin wrote, found at
 * Setting/SOS/sos_setting_backup.xml under the restore root. onPrepare calls prepareSettingData,
 * which reads the file line by line through a BackupRestoreManager.CellParser into mSettingData.
 * onRestore then hands that list to BackupRestoreManager.INSTANCE.restore and clears it. onDestroy
 * reports the result code and counts. Pause and cancel use the same flag-and-monitor scheme as the
 * backup side, so the restore waits on mProgressLock before applying anything.
 */
package com.oplus.sos.backup;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.component.BRPluginHandler;
import com.heytap.backup.sdk.component.plugin.RestorePlugin;
import com.heytap.backup.sdk.host.listener.ProgressHelper;
import com.oplus.sos.backup.cell.ICell;
import com.oplus.sos.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class SettingRestorePlugin extends RestorePlugin {
    private final Object mProgressLock = new Object();
    private static final String TAG = "SettingRestorePlugin";
    private boolean mIsPause;
    private boolean mIsCancel;
    private int mCompletedCount = 0;
    private int mMaxCount = 1;
    /**
     * Set by prepareSettingData. It is null when the file is absent, reading fails or the read was
     * cancelled, and restoreSettingData clears it after use.
     */
    private List<ICell> mSettingData = null;
    /**
     * Rewritten by each getFolder call.
     */
    private String mRootPath = "";

    private List<ICell> getSettingData() {
        LogUtil.logDebugTagged(TAG, "getSettingData");
        // Example: restore root "/r" gives "/r/Setting/SOS/sos_setting_backup.xml".
        String filePath = getFolder() + File.separator + SettingBackupPlugin.SOS_SETTING_XML;
        InputStream inputStream = null;
        try {
            FileDescriptor fd = getFileDescriptor(filePath, ParcelFileDescriptor.MODE_READ_ONLY);
            // A null descriptor means there is no file to read, so there is no data to restore.
            if (fd == null) {
                return null;
            }
            inputStream = new FileInputStream(fd);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            BackupRestoreManager.CellParser parser = new BackupRestoreManager.CellParser();
            // All lines feed one parser, so its state builds up across lines, and the result is
            // taken only after end of file.
            while ((line = bufferedReader.readLine()) != null) {
                LogUtil.logDebugTagged(TAG, "getSettingData line is not null, start get SettingData");
                // Cancel is checked per line. Returning null drops any partly parsed result, and
                // the finally block still closes the stream.
                if (mIsCancel) {
                    return null;
                }
                parser.parseRestoreData(line);
            }
            return parser.getResult();
        } catch (Exception e) {
            LogUtil.logErrorTagged(TAG, "Exception" + e);
        } finally {
            if (inputStream != null) {
                try {
                    // Closing the underlying stream also releases the readers wrapped around it.
                    inputStream.close();
                } catch (IOException e) {
                    LogUtil.logErrorTagged(TAG, "IOException" + e);
                }
            }
        }
        // Reached only when reading or parsing threw an exception.
        return null;
    }

    private String getFolder() {
        mRootPath = getBREngineConfig().getRestoreRootPath() + File.separator + SettingBackupPlugin.SOS_SETTING_FOLDER;
        return mRootPath;
    }

    private void restoreSettingData() {
        // Returns before waiting when there is nothing to apply.
        if (mIsCancel || mSettingData == null) {
            return;
        }
        LogUtil.logDebugTagged(TAG, "restoreSettingData");
        synchronized (mProgressLock) {
            while (mIsPause) {
                try {
                    LogUtil.logDebugTagged(TAG, "restoreSettingData on pause wait lock here");
                    mProgressLock.wait();
                } catch (InterruptedException e) {
                    LogUtil.logErrorTagged(TAG, "InterruptedException" + e);
                }
            }
        }
        // Re-checked because onCancel may be what ended the wait.
        if (!mIsCancel && mSettingData != null) {
            BackupRestoreManager.INSTANCE.restore(mSettingData);
        }
        // Cleared so a repeated onRestore without a new onPrepare applies nothing.
        mSettingData = null;
    }

    @Override
    public void onCancel(Bundle param) {
        LogUtil.logDebugTagged(TAG, "onCancel");
        mIsCancel = true;
        mIsPause = false;
        synchronized (mProgressLock) {
            mProgressLock.notifyAll();
            LogUtil.logDebugTagged(TAG, "onContinue mProgressLock.notifyAll()");
        }
    }

    @Override
    public void onContinue(Bundle param) {
        LogUtil.logDebugTagged(TAG, "onContinue");
        mIsPause = false;
        synchronized (mProgressLock) {
            mProgressLock.notifyAll();
            LogUtil.logDebugTagged(TAG, "onContinue mProgressLock.notifyAll()");
        }
    }

    @Override
    public void onCreate(Context context, BRPluginHandler handler, BREngineConfig config) {
        LogUtil.logDebugTagged(TAG, "onCreate");
        super.onCreate(context, handler, config);
    }

    @Override
    public Bundle onDestroy(Bundle param) {
        LogUtil.logDebugTagged(TAG, "onDestroy");
        Bundle bundle = new Bundle();
        // Result code 3 when cancelled, otherwise 1. onDestroy reports the same way as the backup
        // plugin.
        ProgressHelper.putBRResult(bundle, mIsCancel ? 3 : 1);
        ProgressHelper.putMaxCount(bundle, mMaxCount);
        ProgressHelper.putCompletedCount(bundle, mCompletedCount);
        return bundle;
    }

    @Override
    public void onPause(Bundle param) {
        LogUtil.logDebugTagged(TAG, "onPause");
        mIsPause = true;
    }

    @Override
    public Bundle onPrepare(Bundle param) {
        LogUtil.logDebugTagged(TAG, "onPrepare");
        prepareSettingData();
        Bundle bundle = new Bundle();
        ProgressHelper.putMaxCount(bundle, mMaxCount);
        return bundle;
    }

    @Override
    public Bundle onPreview(Bundle param) {
        // Restore offers no preview data.
        return null;
    }

    @Override
    public void onRestore(Bundle param) {
        LogUtil.logDebugTagged(TAG, "onRestore");
        restoreSettingData();
        // Marks the one item complete even if nothing was applied.
        mCompletedCount = 1;
    }

    public void prepareSettingData() {
        LogUtil.logDebugTagged(TAG, "prepareSettingData start");
        // Progress resets before the file is read, so onDestroy reports 0 until onRestore runs.
        mCompletedCount = 0;
        mSettingData = getSettingData();
        LogUtil.logDebugTagged(TAG, "prepareSettingData end");
    }
}
