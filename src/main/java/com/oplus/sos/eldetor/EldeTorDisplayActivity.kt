/*
 * Shows first-aid information supplied by a view model and lets the user open the editor or flip a
 * poster switch. onCreate reads the start type from the intent and then observes two things: the
 * view model's loading flag, which sets the expanded state, and its display bean. When a bean with
 * a non-empty name arrives, onInfoLoaded binds it, starts observing dataReady and sets the
 * background, subtitle and title width. When the keyguard is locked, a click runs only after the
 * keyguard is dismissed successfully. Each start applies the show-when-locked preference for the
 * emergency entry types.
 */
package com.oplus.sos.eldetor

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.window.embedding.ActivityEmbeddingController

import com.oplus.sos.eldetor.data.EldeTorBean
import com.oplus.sos.eldetor.uitl.EldeTorPrefs
import com.oplus.sos.ui.BaseActivity
import com.oplus.sos.utils.KeyguardUtil
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.ScrollMarginAdjuster
import com.oplus.sos.utils.SOSLicenseBottomPanelUtil
import com.oplus.sos.utils.IntentUtil
import com.oplus.sos.utils.IntentUtil.startActivityWithToast

import app.firstaid.FirstAidInfoBinding
import res.R
import eldetor.viewmodel.EldeTorDisplayViewModel
import kotlin.math.floor

class EldeTorDisplayActivity : BaseActivity(), View.OnClickListener {
    companion object {

        private const val TAG = "EldeTorDisplayActivity"
    }

    /**
     * Set in setContentLayout and read by every binding update below, which would throw if it ran
     * before that.
     */
    private lateinit var firstAidInforDisplayBinding: FirstAidInfoBinding

    private lateinit var eldeTorDisplayViewModel: EldeTorDisplayViewModel

    /**
     * Only the two values tested in isFromEmergencyEntry change behaviour; the default and any
     * other value skip the lock-screen handling in checkShowWhenLocked.
     */
    private lateinit var mFromType: String

    override fun setContentLayout() {
        firstAidInforDisplayBinding = FirstAidInfoBinding.inflate(layoutInflater)
        setContentView(firstAidInforDisplayBinding.root)
    }

    override fun bindScrollView() {
        ScrollMarginAdjuster(this, appBarLayout, firstAidInforDisplayBinding.scrollView)

        // 全局安全免责声明
        SOSLicenseBottomPanelUtil.showLicenseStatement(this)

        // The accessibility description is replaced only when the text equals the empty-blood-type
        // placeholder; any other text keeps its default description.
        firstAidInforDisplayBinding.bloodTypeText.apply {
            if (text == getString(R.string.first_aid_info_blood_type_empty)) {
                contentDescription = "hh"
            }
        }
    }

    /**
     * The title's maxWidth is set in pixels, and maxWidthDp is derived only for the debug log: a
     * 100dp resource at density 2.75 gives getDimension 275, so the log shows 100 and maxWidth is
     * 275.
     */
    private fun adjustMaxWidth() {
        val resource = resources ?: return
        val density = resource.displayMetrics.density
        // The max width is the dimension in pixels at the full density. For example, at density
        // 2.75 with a 100dp dimension, maxWidth becomes 275px.
        val integerPart = floor(density.toDouble()).toInt()
        val maxWidthDp = (resource.getDimension(R.dimen.first_aid_info_title_max_width) / density).toInt()
        firstAidInforDisplayBinding.titleText.maxWidth = resource.getDimensionPixelSize(R.dimen.first_aid_info_title_max_width)

        LogUtil.logDebugTagged(TAG, "density:$density, maxWidthDp:$maxWidthDp")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupActionBar()

        mFromType = IntentUtil.getStringExtraOrDefault(intent, "start_type", "from_settings")

        LogUtil.logDebugLazy(TAG) {
            "fromType = $mFromType"
        }

        eldeTorDisplayViewModel = ViewModelProvider(this).get(EldeTorDisplayViewModel::class.java)
        eldeTorDisplayViewModel.getLoadingFlag().observe(this, ::onLockStateChanged)

        eldeTorDisplayViewModel.getDisplayBean().observe(this, ::onInfoLoaded)

        // The highlight state follows activity embedding, so it starts true when the activity is
        // shown embedded in a split, and onConfigurationChanged recomputes it.
        firstAidInforDisplayBinding.setHighlighted(windowSizeHasChanged())
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start rather than once in onCreate, so the preference is read each time
        // the activity becomes visible.
        checkShowWhenLocked()
    }

    private fun checkShowWhenLocked() {
        if (!isFromEmergencyEntry()) return

        val allowShowWhenLocked = EldeTorPrefs().isAllowUnlockViewOn()
        setShowWhenLocked(allowShowWhenLocked)
        // Showing over the lock screen follows the preference; if it is off while the keyguard is
        // locked, a dismiss is requested and finish is passed as the callback.
        if (!allowShowWhenLocked && KeyguardUtil.isKeyguardLocked2()) {
            // not allow unlock view while keyguard is locked and adjust showWhenLocked to off
            // -> request dismiss keyguard
            KeyguardUtil.requestDismissKeyguard(this, null) { finish() }
        }
    }

    /**
     * The platform KeyguardManager is called directly, and the click is replayed only in
     * onDismissSucceeded, so a cancelled or failed dismiss drops it.
     */
    private fun dismissKeyguardAndClick(viewId: Int) {
        val keyguardMgr =
            applicationContext.getSystemService(Context.KEYGUARD_SERVICE) as android.app.KeyguardManager
        keyguardMgr.requestDismissKeyguard(this, object :
            android.app.KeyguardManager.KeyguardDismissCallback() {
            override fun onDismissSucceeded() {
                handleClick(viewId)
                super.onDismissSucceeded()
            }
        })
    }

    private fun setupActionBar() {
        supportActionBar?.setTitle(getString(R.string.oplus_support_activity_title_first_aid_information))
    }

    /**
     * Returns whether Jetpack WindowManager reports the activity as embedded, not whether its size
     * changed.
     */
    private fun windowSizeHasChanged(): Boolean = ActivityEmbeddingController.getInstance(this).isActivityEmbedded(this)

    override fun onClick(view: View) {
        if (!KeyguardUtil.isKeyguardLocked2()) {
            handleClick(view.id)
        } else {
            dismissKeyguardAndClick(view.id)
        }
    }

    private fun isFromEmergencyEntry(): Boolean {
        return mFromType == "from_emergency_dial" ||
                mFromType == "from_sos_emergency_call"
    }

    private fun handleClick(viewId: Int) {
        // Both the edit button and the edit text open the editor; ids other than these three are
        // ignored.
        when (viewId) {
            R.id.edit_btn, R.id.edit_text -> openEditPage()
            R.id.poster_switch -> toggleSwitch()
        }
    }

    private fun toggleSwitch() {
        // Passes the negation of the current dataReady value to setFlag; a null value throws at
        // the !!.
        val posterSwitch = eldeTorDisplayViewModel.dataReady.value

        eldeTorDisplayViewModel.setFlag(!posterSwitch!!)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        firstAidInforDisplayBinding.setHighlighted(windowSizeHasChanged())
    }

    /**
     * Called only from onInfoLoaded, after the bean has been bound to the layout.
     */
    private fun updateViews() {
        observeSwitch()

        bindViewModel()

        bindInfo()
    }

    private fun observeSwitch() {
        eldeTorDisplayViewModel.dataReady.observe(this) { onSwitchChanged(it) }
    }

    /**
     * Selected state and title both follow the switch value, with the title text coming from
     * getMaskedText for the same flag; null throws.
     */
    private fun onSwitchChanged(think: Boolean?) {
        firstAidInforDisplayBinding.setSelected(think!!)
        firstAidInforDisplayBinding.setTitle(eldeTorDisplayViewModel.getMaskedText(think))
    }

    private fun onLockStateChanged(isLock: Boolean?) {
        firstAidInforDisplayBinding.setExpanded(isLock!!)
    }

    private fun onInfoLoaded(info: EldeTorBean) {
        // A bean with an empty name counts as not loaded, so nothing is bound and no switch
        // observer is registered.
        if (info.name.isNotEmpty()) {
            firstAidInforDisplayBinding.setInformation(info)

            updateViews()

            adjustMaxWidth()
        }
    }

    private fun bindViewModel() {
        firstAidInforDisplayBinding.setBackground(eldeTorDisplayViewModel.getBloodTypeBackground())
    }

    private fun bindInfo() {
        firstAidInforDisplayBinding.setSubtitle(eldeTorDisplayViewModel.getSummaryText())
    }

    private fun openEditPage() {
        val intent = Intent(this, EldeTorEditActivity::class.java)
        startActivityWithToast(intent)
    }
}
