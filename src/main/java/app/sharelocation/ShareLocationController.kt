/*
 * Runs the location-share UI on a FragmentManager. startShare creates a ShareLocationSession with
 * the current type and links the session back to this controller. showLocationPanel then shows a
 * bottom sheet whose panel fragment receives that session, so it gets null if startShare has not
 * run. The sheet is shown under TAG, which lets removeLocationDialog find it later.
 */
package app.sharelocation

import android.app.Activity
import androidx.fragment.app.FragmentManager
import com.oplus.sos.mms.panel.ShareLocationPanelFragment
import com.oplus.sos.ui.CustomBottomSheetDialogFragment

class ShareLocationController(
    private val fragmentManager: FragmentManager
) {
    private var panelFragment: ShareLocationPanelFragment? = null
    private var bottomSheet: CustomBottomSheetDialogFragment? = null
    private var controller: ShareLocationSession? = null

    /**
     * Copied into the session only by startShare, so set it before that call.
     */
    var type: String = ShareLocationSession.TYPE_SHARE_MMS

    fun startShare(activity: Activity) {
        controller = ShareLocationSession().also { session ->
            session.type = type
            session.activity = activity
            session.controller = this
            session.createOption()
        }
    }

    fun dismissPanel() {
        bottomSheet?.dismiss()
    }

    fun dismissLocationDialog() {
        removeLocationDialog()
    }

    /**
     * The callback runs only when a fragment with TAG was found and its removal was committed.
     */
    fun removeLocationDialog(dismissCallBack: () -> Unit = {}) {
        val fragment = fragmentManager.findFragmentByTag(TAG)
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit()
            dismissCallBack.invoke()
        }
    }

    fun showLocationPanel() {
        // Dismisses any sheet already shown before a new one replaces it.
        bottomSheet?.dismiss()
        bottomSheet = CustomBottomSheetDialogFragment()
        panelFragment = ShareLocationPanelFragment().apply {
            this.shareData = controller
        }
        bottomSheet?.setMainPanelFragment(panelFragment)
        bottomSheet?.show(fragmentManager, TAG)
    }

    fun getController(): ShareLocationSession? = controller

    companion object {
        const val TAG = "share_location_dialog"
    }
}
