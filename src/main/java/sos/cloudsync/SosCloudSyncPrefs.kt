/*
 * Points BasePrefs at one fixed SharedPreferences file through getSharedPreferencesName.
 */
package sos.cloudsync

import com.oplus.sos.utils.BasePrefs

/**
 * SOS 云同步使用的本地偏好。
 */
object SosCloudSyncPrefs : BasePrefs() {
    private const val SHARED_PREFS_NAME = "sos_cloud_dalvetec_prefs"

    override fun getSharedPreferencesName(): String = SHARED_PREFS_NAME
}
