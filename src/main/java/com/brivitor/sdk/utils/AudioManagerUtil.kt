/*
 * Reads headset connection state and the alarm stream volume and changes that volume, all through
 * one AudioManager taken from the application context when the object is first used.
 * hasConnectHeadset combines the wired-headset flag with a Bluetooth check whose method depends on
 * whether BLUETOOTH_CONNECT is granted, and it writes both results to Constant. setAdjustVolume
 * moves the alarm volume toward a target one step at a time, rereading getCurrentVolume after each
 * step, while setStreamVolume sets it in a single call. When a volume call throws, the error is
 * logged with the throwing frame's class, line and method and is not passed on.
 */
package com.brivitor.sdk.utils

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import com.brivitor.sdk.common.Constant
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.PermissionUtils2
import satellite.AppContextHolder

object AudioManagerUtil {

    private const val MAX_LOOP_TIMES = 50
    private const val TAG = "AudioManagerUtil"
    /**
     * Built on first access to the object, so AppContextHolder must already supply the application
     * context by then.
     */
    private val mAudioManager = AppContextHolder.getAppContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
    @JvmStatic
    private fun getBluetoothAudioRouteStatus(): Boolean {
        var hasBTHeadset = false
        val audioDevices = mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        for (currentAudioDevice in audioDevices) {
            var isBluetoothDevice = currentAudioDevice.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                currentAudioDevice.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
            if (!isBluetoothDevice) {
                continue
            }
            hasBTHeadset = true
            break
        }
        return hasBTHeadset
    }

    /**
     * Only a successful check sets this cache to true; a false result is queried again on the next
     * call, so a permission granted later is picked up.
     */
    private var hasBluetoothPermission = false

    @JvmStatic
    fun hasBlueToothConnectPermission(context: Context): Boolean {
        if (hasBluetoothPermission) return true
        hasBluetoothPermission = PermissionUtils2.hasPermission(
            context,
            android.Manifest.permission.BLUETOOTH_CONNECT
        )
        return hasBluetoothPermission
    }

    @JvmStatic
    @SuppressLint("WrongConstant", "MissingPermission")
    fun hasConnectHeadset(context: Context): Boolean {
        val wiredHeadsetOn = mAudioManager.isWiredHeadsetOn
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // With permission, the HEADSET profile state decides; without it, the routed output
        // devices are inspected instead, because the profile query needs BLUETOOTH_CONNECT. A
        // missing or disabled adapter counts as no Bluetooth headset.
        val bluetoothOn: Boolean = if (bluetoothAdapter != null && bluetoothAdapter.isEnabled) {
            if (!hasBlueToothConnectPermission(context)) {
                getBluetoothAudioRouteStatus()
            } else {
                bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) ==
                    BluetoothProfile.STATE_CONNECTED
            }
        } else {
            false
        }
        Logger.i("hasConnectHeadphone : bluetoothOn = $bluetoothOn; wiredHeadsetOn = $wiredHeadsetOn")
        // Side effect: every call overwrites both shared flags in Constant with the values just
        // computed.
        Constant.sIsConnectWiredHeadset = wiredHeadsetOn
        Constant.sIsConnectBluetoothHeadset = bluetoothOn
        return wiredHeadsetOn || bluetoothOn
    }

    /**
     * 获取当前闹钟音量
     */
    @Suppress("TooGenericExceptionCaught")
    fun getCurrentVolume(): Int {
        return try {
            mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM)
        } catch (e: Exception) {
            e.stackTrace[0].let {
                LogUtil.logErrorTagged(
                    it.className,
                    "line:${it.lineNumber} ${it.methodName} ${e.message}"
                )
            }
            // The catch branch yields null, so the elvis below turns any failure into -1.
            null
        } ?: -1
    }

    /**
     * 获取最大闹钟音量
     */
    @Suppress("TooGenericExceptionCaught")
    fun getMaxVolume(): Int {
        return try {
            mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)
        } catch (e: Exception) {
            e.stackTrace[0].let {
                LogUtil.logErrorTagged(
                    it.className,
                    "line:${it.lineNumber} ${it.methodName} ${e.message}"
                )
            }
            null
        } ?: -1
    }

    /**
     * 逐级调整闹钟音量至目标值
     */
    fun setAdjustVolume(volume: Int?) {
        if (volume == null) return
        val current = getCurrentVolume()
        LogUtil.logInfoTagged(TAG, "before setAdjustVolume.volume:$volume, current:$current")
        // Example: target 7 with current 3 takes the raise branch; each pass rereads the volume
        // and raises it one step, so it takes four passes if each step moves the volume by one.
        if (current == volume) {
            return
        } else if (current < volume) {
            @Suppress("TooGenericExceptionCaught")
            var i = 0
            try {
                // MAX_LOOP_TIMES caps the loop at 50 steps, so it ends even if the volume stops
                // changing before it reaches the target.
                while ((getCurrentVolume() < volume) && i < MAX_LOOP_TIMES) {
                    // Flag 0 changes the volume without showing volume UI or playing a sound.
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_RAISE, 0)
                    i++
                }
            } catch (e: Exception) {
                e.stackTrace[0].let {
                    LogUtil.logErrorTagged(
                        it.className,
                        "line:${it.lineNumber} ${it.methodName} ${e.message}"
                    )
                }
            }
        } else {
            @Suppress("TooGenericExceptionCaught")
            var i = 0
            try {
                while ((getCurrentVolume() > volume) && i < MAX_LOOP_TIMES) {
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_LOWER, 0)
                    i++
                }
            } catch (e: Exception) {
                e.stackTrace[0].let {
                    LogUtil.logErrorTagged(
                        it.className,
                        "line:${it.lineNumber} ${it.methodName} ${e.message}"
                    )
                }
            }
        }
        LogUtil.logInfoTagged(TAG, "after setAdjustVolume current:${getCurrentVolume()}")
    }

    fun setStreamVolume(volume: Int) {
        Logger.i("AudioManagerUtil setStreamVolume.volume:$volume")
        try {
            // Sets the alarm volume in one call instead of stepping; any exception is logged and
            // dropped, so callers get no sign of failure.
            mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, volume , AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE)
        } catch (e: Exception) {
            e.stackTrace[0].let {
                LogUtil.logErrorTagged(
                    it.className,
                    "line:${it.lineNumber} ${it.methodName} ${e.message}"
                )
            }
        }
    }
}
