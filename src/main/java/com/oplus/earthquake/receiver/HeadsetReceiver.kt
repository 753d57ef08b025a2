/*
 * Tracks whether a wired or Bluetooth headset is connected in the shared Constant flags, which
 * other code reads. Connect events only set a flag. A disconnect changes the volume only when the
 * matching flag was set, and the flag is cleared afterwards. Bluetooth events pass through a
 * device cast, a connect-permission check and a device-class check before the flags are touched.
 */
package com.oplus.earthquake.receiver

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.brivitor.sdk.common.Constant
import com.brivitor.sdk.common.QuakeManager
import com.brivitor.sdk.utils.AudioManagerUtil
import com.oplus.earthquake.utils.EQWarningUtils
import com.oplus.sos.utils.LogUtil

/**
 * 监听蓝牙耳机和耳机插拔
 *
 */
class HeadsetReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "EQWaring_HeadsetReceiver"
    }

    /**
     * Lint is suppressed for Bluetooth calls; at runtime the only check is
     * hasBlueToothConnectPermission, which comes before isHeadsetDevice reads the device class.
     */
    @SuppressLint("MissingPermission")
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        LogUtil.logDebugTagged(TAG, " onReceive:action=$action,sIsConnectWiredHeadset=${Constant.sIsConnectWiredHeadset},sIsConnectBluetoothHeadset=${Constant.sIsConnectBluetoothHeadset}")
        when (action) {
            Intent.ACTION_HEADSET_PLUG -> {
                // A plug broadcast without a "state" extra counts as unplugged (0).
                val state =
                    if (intent.hasExtra("state")) {
                        intent.getIntExtra("state", 0)
                    } else 0
                LogUtil.logInfoTagged(TAG, " onReceive:state=$state")
                when (state) {
                    0 -> {
                        // The flag check stops repeated unplug broadcasts from changing the volume
                        // again; applyVolume runs before the flag is cleared.
                        if (Constant.sIsConnectWiredHeadset) {
                            applyVolume()
                            Constant.sIsConnectWiredHeadset = false
                        }
                    }

                    1 -> Constant.sIsConnectWiredHeadset = true
                }
            }
            BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED -> {
                val state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1)
                // If the extra is missing or is not a BluetoothDevice, the method returns and no
                // flag changes.
                val device = (intent.getParcelableExtra<Parcelable>(BluetoothDevice.EXTRA_DEVICE) as? BluetoothDevice)?: return
                // Without the connect permission the event is ignored, so
                // sIsConnectBluetoothHeadset can stay out of step with the real connection.
                if (!AudioManagerUtil.hasBlueToothConnectPermission(context)){
                    return
                }
                if (!isHeadsetDevice(device)){
                    LogUtil.logWarnTagged(TAG, " onReceive return isHeadsetDevice false")
                    return
                }
                LogUtil.logInfoTagged(TAG, " onReceive:state=$state")
                when (state) {
                    BluetoothProfile.STATE_DISCONNECTED -> {
                        // Same once-per-disconnect rule as the wired case, done only for devices
                        // that passed isHeadsetDevice.
                        if (Constant.sIsConnectBluetoothHeadset) {
                            applyVolume()
                            Constant.sIsConnectBluetoothHeadset = false
                        }

                    }

                    BluetoothProfile.STATE_CONNECTED -> {
                        Constant.sIsConnectBluetoothHeadset = true
                    }
                    else -> { }
                }
            }
        }
    }

    /**
     * Returns false for a null device or one with no Bluetooth class, so those devices never
     * change the flags.
     */
    private fun isHeadsetDevice(device: BluetoothDevice?): Boolean {
        // profile 1 is A2DP
        return device?.bluetoothClass?.doesClassMatch(1)?:false
    }

    /**
     * 修改音量
     */
    private fun applyVolume() {
        // The value from EQWarningUtils is passed straight to QuakeManager.
        val changeVolume = EQWarningUtils.changeVolue()
        QuakeManager.setCurrentVolume(changeVolume)
    }

}
