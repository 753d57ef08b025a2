/*
 * Keeps listeners for in-flight transfers, grouped by the file's key for a data type, and fans out
 * progress and finish callbacks to them. Listeners go into copy-on-write lists held in a
 * concurrent map. onProgress forwards to whatever is registered for the key. finish notifies each
 * listener once and then drops the whole key, so listeners must be added again for any later
 * transfer under the same key.
 */
package com.heytap.cloudkit.libsync.io.scheduler;

import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libsync.io.CalraDexFileListener;
import com.heytap.cloudkit.libsync.io.CalraDexLogger;
import com.heytap.cloudkit.libsync.service.CloudDataType;
import com.heytap.cloudkit.libsync.service.CalraDexFile;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class CalraDexFileListenerMgr {

    private static final String TAG = "CalraDexFileListenerMgr";

    /**
     * The map key is file.getKey(type). CopyOnWriteArrayList lets callbacks iterate a snapshot
     * while other threads add listeners.
     */
    private final Map<String, List<CalraDexFileListener>> calraDexFileListenerMap = new ConcurrentHashMap<>();

    public void addCalraDexFileListener(CalraDexFile file, CloudDataType type, CalraDexFileListener calraDexFileListener) {
        if (calraDexFileListener == null) {
            CalraDexLogger.e(TAG, "addCalraDexFileListener calraDexFileListener is null " + CalraDexLogger.getPrintLog(type, file));
            return;
        }
        String key = file.getKey(type);
        // computeIfAbsent creates the list atomically, so two concurrent adds for a new key share
        // one list. The same listener added twice is kept twice and is called twice.
        List<CalraDexFileListener> calraDexFileListenerList = calraDexFileListenerMap.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
        calraDexFileListenerList.add(calraDexFileListener);
        CalraDexLogger.i(TAG, "addCalraDexFileListener task size:" + calraDexFileListenerList.size() + " key:" + key);
    }

    /**
     * The success or failure line is logged once per listener, so n listeners produce n log lines.
     * errorBuilder is read for logging only when the file's error code is non-zero, but it is
     * always passed to onFinish.
     */
    public void finish(CalraDexFile file, CloudDataType type, AldaTorError errorBuilder) {
        List<CalraDexFileListener> dataListeners = calraDexFileListenerMap.get(file.getKey(type));
        if (dataListeners == null || dataListeners.isEmpty()) {
            CalraDexLogger.e(TAG, "finish fail not find calraDexFileListenerList, " + CalraDexLogger.getPrintLog(type, file));
            return;
        }
        for (CalraDexFileListener listener : dataListeners) {
            if (file.getErrorCode() == 0) {
                CalraDexLogger.i(TAG, "finish success " + CalraDexLogger.getPrintLog(type, file));
            } else {
                CalraDexLogger.e(TAG, "finish fail" + " bizCode:" +
                        errorBuilder.getBizErrorCode() + " innerErrorCode:" + file.getErrorCode() +
                        ", subErrorCode:" + file.getSubErrorCode() + " errorMsg:" + file.getErrorMsg() + " " +
                        CalraDexLogger.getPrintLog(type, file));
            }
            listener.onFinish(file, type, errorBuilder);
        }
        // Removal happens after the loop. A listener added under this key while the callbacks run
        // is therefore dropped without ever being notified.
        calraDexFileListenerMap.remove(file.getKey(type));

    }

    public void onProgress(CalraDexFile file, CloudDataType type, double progress) {
        List<CalraDexFileListener> dataListeners = calraDexFileListenerMap.get(file.getKey(type));
        // Having no listeners is normal here and is ignored silently, unlike in finish, which logs
        // an error.
        if (dataListeners == null) {
            return;
        }
        for (CalraDexFileListener listener : dataListeners) {
            listener.onProgress(file, type, progress);
        }
    }

}
