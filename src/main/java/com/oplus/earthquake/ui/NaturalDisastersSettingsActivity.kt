/*
 * Hosts the natural disasters settings fragment, looks it up once in onCreate, and uses that
 * reference for permission forwarding, pending request codes, grant checks and scroll binding.
 * Permission results go through the base class first and reach the fragment only for codes outside
 * a fixed exclusion set. The permission handler given to the base class reads the fragment's
 * required codes and grant flags. It shows a settings-failed toast when a needed grant is missing.
 */
package com.oplus.earthquake.ui

import android.content.DialogInterface
import android.os.Bundle
import com.oplus.earthquake.R
import com.oplus.sos.ui.BaseActivity
import com.oplus.sos.ui.BaseActivity.PermissionHandler
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.PermissionUtils2
import com.oplus.sos.utils.SOSCommonUtil
import com.oplus.sos.utils.SOSLicenseBottomPanelUtil
import satellite.BuildFlags

/**
 * 天灾相关设置页的宿主 Activity。
 *
 * 负责获取设置 Fragment、转发权限请求结果，并绑定标题栏滚动与底部许可声明面板。
 */
class NaturalDisastersSettingsActivity : BaseActivity() {

    /** 关联到当前 Activity 的设置 Fragment 引用，用于转发权限事件。 */
    private var settingsFragment: NaturalDisastersSettingsFragment? = null

    /** 权限弹窗取消按钮的回调。 */
    private val negativeListener: DialogInterface.OnClickListener =
        DialogInterface.OnClickListener { _, _ ->
            PermissionUtils2.showSettingsFailedToast(this)
        }

    override fun createPermissionHandler(): PermissionHandler {
        return permissionCallback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The non-null cast requires the content layout to hold a NaturalDisastersSettingsFragment
        // under this id, otherwise onCreate throws. Every later use of settingsFragment reads this
        // one reference.
        settingsFragment = supportFragmentManager.findFragmentById(R.id.earthquake_settings_id) as NaturalDisastersSettingsFragment
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Codes 0, 13 and 19 stop after the base handling, and every other code is forwarded to
        // the fragment.
        if (requestCode == 0
            || requestCode == 13
            || requestCode == 19
        ) {
            return
        }
        settingsFragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun setContentLayout() {
        setContentView(R.layout.sos_common_bottom_scroll_layout)
    }

    /**
     * The app bar is bound to the fragment's list only when both exist, so the title bar follows
     * the list's scrolling. Earthquake recommend data is deleted only in builds where the flag is
     * set.
     */
    override fun bindScrollView() {
        appBarLayout?.let { layout ->
            settingsFragment?.listView?.let { layout.bindRecyclerView(it) }
        }
        SOSLicenseBottomPanelUtil.showLicenseStatement(this)
        if (BuildFlags.DELETE_EARTHQUAKE_RECOMMEND) {
            SOSCommonUtil.deleteEarthquakeRecommend()
        }
    }

    private val permissionCallback: PermissionHandler =
        object : PermissionHandler {
            override fun getPendingPermissions(): List<String> =
                listOf(this@NaturalDisastersSettingsActivity.getString(R.string.sos_setting_title_earthquake_warning))

            override fun getPendingRequestCodes(): HashSet<Int> {
                // Falls back to an empty set when the fragment is missing, so no codes are
                // pending.
                return settingsFragment?.requiredPermissionCodes ?: hashSetOf()
            }

            override fun getPermissionDialogListener(): DialogInterface.OnClickListener? {
                return negativeListener
            }

            override fun onPermissionRequestFinished() {
                settingsFragment?.apply {
                    LogUtil.logDebugTagged(
                        TAG,
                        "onRequestPermissionsFinished: "
                    )
                    // A missing flash grant or a missing warning grant triggers the toast, and it
                    // is shown once even if both are missing.
                    if (!isFlashPermissionGranted || !isWarningPermissionGranted) {
                        PermissionUtils2.showSettingsFailedToast(this@NaturalDisastersSettingsActivity)
                    }
                }
            }

            override fun onPermissionDenied() {
                settingsFragment?.apply {
                    // On denial only the warning grant is checked, unlike
                    // onPermissionRequestFinished, which also checks the flash grant.
                    if (!isWarningPermissionGranted) {
                        PermissionUtils2.showSettingsFailedToast(this@NaturalDisastersSettingsActivity)
                    }
                }
            }
        }

    companion object {
        private const val TAG = "EQWaring_NaturalDisastersSettingsActivity"
    }
}
