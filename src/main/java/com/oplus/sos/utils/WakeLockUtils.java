/*
 * Acquires a wake lock that turns the screen on and keeps it bright, and releases it later; the
 * caller keeps the returned lock and passes it back to releaseWakeLock.
 */
package com.oplus.sos.utils;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockUtils {
    /**
     * Acquire SCREEN + CPU wake lock
     */
    public static PowerManager.WakeLock acquireWakeLock(Context context) {
        if (context == null) {
            return null;
        }
        LogUtil.logDebugTagged("SOSWakeLock", "acquired screen + CPU wake lock");

        // 申请屏幕亮并唤醒屏幕的wakelock
        PowerManager powerMgr = (PowerManager) context.getApplicationContext()
                .getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock mWakeLock = powerMgr
                .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                                PowerManager.ACQUIRE_CAUSES_WAKEUP
                        , "SOSHelper:SOSHelperService");

        // 不使用引用计数，一次release即可释放
        mWakeLock.setReferenceCounted(false);
        // No timeout is given, so the lock stays held until releaseWakeLock is called or the
        // process dies.
        mWakeLock.acquire();
        return mWakeLock;
    }

    public static void releaseWakeLock(PowerManager.WakeLock wakeLock) {

        // Checking isHeld makes a second release, or a release of a null lock, a no-op.
        if (wakeLock != null && wakeLock.isHeld()) {
            LogUtil.logDebugTagged("SOSWakeLock", "releaseWakeLock");
            wakeLock.release();
        }
    }

}
