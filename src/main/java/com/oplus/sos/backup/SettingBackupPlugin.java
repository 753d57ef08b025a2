/*
 * Backs up the SOS settings as one item by writing the string from
 * BackupRestoreManager.INSTANCE.getBackupData() into Setting/SOS/sos_setting_backup.xml under the
 * engine's backup root. The host drives the lifecycle in order. onPrepare calls onStart, which
 * opens mWriter. onBackup writes the data and marks the single item complete. onDestroy closes the
 * writer through onEnd and reports the result and counts. onPause, onContinue and onCancel only
 * set flags and wake mProgressLock, so a paused backup blocks before writing. onPrepare must run
 * before onBackup, because mWriter is created there.
 */
package com.oplus.sos.backup;

import android.content.Context;
import android.os.Bundle;

import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.compat.DataSizeUtils;
import com.heytap.backup.sdk.component.BRPluginHandler;
import com.heytap.backup.sdk.component.plugin.BackupPlugin;
import com.heytap.backup.sdk.host.listener.ProgressHelper;
import com.oplus.sos.utils.LogUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class SettingBackupPlugin extends BackupPlugin {
    /**
     * Folder relative to the backup root. SettingRestorePlugin also uses it relative to the
     * restore root, so both sides agree on the location.
     */
    public static final String SOS_SETTING_FOLDER = "Setting/SOS";
    /**
     * Type id passed to DataSizeUtils.estimateSize when sizing the preview.
     */
    public static final int TYPE_SOS_SETTING = 1000;
    private static final String TAG = "SOSHelperAppSettingBackupPlugin";
    public static final String SOS_SETTING_XML = "sos_setting_backup.xml";
    /**
     * Monitor shared by backupSetting, which waits on it while paused, and by onContinue and
     * onCancel, which notify it.
     */
    private final Object mProgressLock = new Object();
    private Writer mWriter;
    private boolean mIsPause;
    private boolean mIsCancel;
    /**
     * Reset to 0 by onStart and set to 1 by onBackup whether or not the write succeeded.
     */
    private int mCompeletedCount = 0;
    /**
     * Nothing in this class changes it, so it stays 1 and onStart always opens the file.
     */
    private int mMaxCount = 1;

    private void backupSetting() {
        String backupData = BackupRestoreManager.INSTANCE.getBackupData();
        LogUtil.logDebugTagged(TAG, "backupSetting");
        if (mIsCancel) {
            return;
        }
        synchronized (mProgressLock) {
            // The loop re-checks the flag after each wakeup. onCancel clears mIsPause before
            // notifying, so a cancelled waiter leaves the loop and then skips the write below.
            while (mIsPause) {
                try {
                    LogUtil.logDebugTagged(TAG, "backupSetting on pause wait lock here");
                    mProgressLock.wait();
                } catch (InterruptedException e) {
                    // Interruption is only logged, and the loop keeps waiting while mIsPause is
                    // still true.
                    LogUtil.logErrorTagged(TAG, "InterruptedException" + e);
                }
            }
        }

        // Nothing is written for null data. The text sits in the BufferedWriter until onEnd closes
        // it, and a null mWriter (open failed) lands in the generic catch and is only logged.
        if (!mIsCancel && backupData != null) {
            try {
                mWriter.write(backupData);
            } catch (IOException e) {
                LogUtil.logErrorTagged(TAG, "IOException" + e);
            } catch (Exception e) {
                LogUtil.logErrorTagged(TAG, "Exception" + e);
            }
        }
    }

    private void startSettingXml() {
        String backupRootPath = getBREngineConfig().getBackupRootPath();
        // Example: root "/r" gives "/r/Setting/SOS/sos_setting_backup.xml".
        String folderPath = backupRootPath + File.separator + SOS_SETTING_FOLDER;
        String filePath = folderPath + File.separator + SOS_SETTING_XML;
        LogUtil.logDebugTagged(TAG, "startSettingXml");
        try {
            // The descriptor comes from the SDK. If anything here throws, the error is logged and
            // mWriter keeps its previous value.
            mWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getFileDescriptor(filePath))));
        } catch (Exception e) {
            LogUtil.logErrorTagged(TAG, "new BuffterWriter fail." + e);
        }

    }

    @Override
    public void onBackup(Bundle param) {
        LogUtil.logDebugTagged(TAG, "onBackup");
        backupSetting();
        // Marks the one item complete even when the backup was cancelled or the write failed.
        mCompeletedCount = 1;
    }

    @Override
    public void onCancel(Bundle param) {
        LogUtil.logDebugTagged(TAG, "onCancel");
        // The pause flag is cleared before notifying so that the waiting loop can exit.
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
        super.onCreate(context, handler, config);
    }

    @Override
    public Bundle onDestroy(Bundle param) {
        LogUtil.logDebugTagged(TAG, "onDestroy");
        // Closing here flushes the buffered text into the file before the result is reported.
        onEnd();
        Bundle bundle = new Bundle();
        LogUtil.logDebugTagged(TAG, "onDestroy mIsCancel=" + mIsCancel + ",mMaxCount=" + mMaxCount + ",mCompeletedCount=" + mCompeletedCount);
        // Result code 3 when cancelled, otherwise 1.
        ProgressHelper.putBRResult(bundle, mIsCancel ? 3 : 1);
        ProgressHelper.putMaxCount(bundle, mMaxCount);
        ProgressHelper.putCompletedCount(bundle, mCompeletedCount);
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
        onStart();
        Bundle bundle = new Bundle();
        ProgressHelper.putMaxCount(bundle, mMaxCount);
        return bundle;
    }

    @Override
    public Bundle onPreview(Bundle param) {
        LogUtil.logDebugTagged(TAG, "onPreview");
        Bundle bundle = new Bundle();
        ProgressHelper.putMaxCount(bundle, mMaxCount);
        // The estimate uses the settings type id and a count of one item.
        ProgressHelper.putPreviewDataSize(bundle, DataSizeUtils.estimateSize(TYPE_SOS_SETTING, mMaxCount));
        return bundle;
    }

    /**
     * Nulling mWriter after a successful close makes a second call a no-op. If close throws,
     * mWriter stays set.
     */
    public void onEnd() {
        LogUtil.logDebugTagged(TAG, "onEnd");
        try {
            if (mWriter != null) {
                mWriter.close();
                mWriter = null;
            }
        } catch (Exception e) {
            LogUtil.logErrorTagged(TAG, "Exception:" + e);
        }

    }

    /**
     * Called from onPrepare, and resets progress before opening the output file.
     */
    public void onStart() {
        LogUtil.logDebugTagged(TAG, "onStart");
        mCompeletedCount = 0;
        if (mMaxCount > 0) {
            startSettingXml();
        }
        LogUtil.logDebugTagged(TAG, "onStart end");
    }
}
