/*
 * Shows a stored first-aid record read-only, with an eye toggle and add buttons that open
 * EldeTorEditActivity. Data flows from the view model's eldeTor LiveData into bindBean, which
 * fills the binding. Once a record with a name arrives, bindBean binds the display info and starts
 * observing eye visibility and title. mFromType, read from the launch intent, decides whether the
 * screen may show over the lock screen. It also decides whether a click must first dismiss the
 * keyguard.
 */
package com.oplus.sos.firstaidinformation

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.oplus.sos.AppConfig
import com.oplus.sos.R
import com.oplus.sos.SOSHelperApp
import com.oplus.sos.databinding.FirstAidInformationDisplayBinding
import com.oplus.sos.firstaidinformation.data.EldeTorBean
import com.oplus.sos.firstaidinformation.viewmodel.FirstAidInformationDisplayViewModel
import com.oplus.sos.ui.BaseActivity
import com.oplus.sos.utils.AppBarScrollHelper
import com.oplus.sos.utils.IntentExtras
import com.oplus.sos.utils.KeyguardUtils
import com.oplus.sos.utils.LogUtils
import com.oplus.sos.utils.ViewUtils

class EldeTorDisplayActivity : BaseActivity(), View.OnClickListener {

    private lateinit var binding: FirstAidInformationDisplayBinding
    private lateinit var viewModel: FirstAidInformationDisplayViewModel
    /**
     * Launch source from the "start_type" extra, defaulting to "from_settings" when absent. It is
     * compared against three emergency values and reset to "from_settings" after a successful
     * unlock.
     */
    private var mFromType: String = ""

    private fun handleAction(viewId: Int) {
        when (viewId) {
            R.id.iv_add, R.id.tv_add -> startEditActivity()
            R.id.first_aid_info_eye -> toggleEyeVisible()
        }
    }

    private fun toggleEyeVisible() {
        // Requires isEyeVisible to already hold a value, since the !! throws on null.
        val beforeVisible = viewModel.isEyeVisible.value!!
        viewModel.updateEyeVisible(!beforeVisible)
    }

    private fun bindDisplayData() {
        binding.setDisplayInfo(viewModel.getDisplayInfo())
    }

    override fun onClick(v: View) {
        // A launch from any source other than the three emergency values, or an unlocked device,
        // runs the click at once.
        if (isNotFromEmergencyEntry() || !KeyguardUtils.isKeyguardLocked()) {
            handleAction(v.id)
            return
        }
        // 来自紧急入口且处于锁屏状态时，需要先解锁
        requestUnlockThenRun(v.id)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!AppConfig.keepDefaultDecor) {
            ViewUtils.applyDecorStyle(window.decorView)
        }
        setupActionBar()
        // Read before the lock-screen check below, which depends on it.
        mFromType = IntentExtras.getStringExtra(intent, "start_type", "from_settings")
        if (SOSHelperApp.isDebug) {
            LogUtils.d("EldeTorDisplayActivity", "mFromType = $mFromType")
        }
        // not opened from an emergency entry: do not show over the lock screen.
        if (isNotFromEmergencyEntry()) {
            setShowWhenLocked(false)
        }
        viewModel =
            ViewModelProvider(this).get(FirstAidInformationDisplayViewModel::class.java)
        // Each emission rebinds the card, so a record without a name switches the layout to its
        // no-information state.
        viewModel.eldeTor.observe(this) { bindBean(it) }
    }

    override fun setupScrollBehavior() {
        // binding is lateinit, so this throws if it runs before initContentView has inflated it.
        AppBarScrollHelper(this, appBarLayout, binding.scrollView)
    }

    private fun startEditActivity() {
        val intent = Intent(this, EldeTorEditActivity::class.java)
        IntentExtras.startActivity(this, intent)
    }

    private fun isNotFromEmergencyEntry(): Boolean {
        return mFromType != "from_sos_emergency_call" && mFromType != "from_emergency_dial" &&
                mFromType != "from_sos_earthquake_card"
    }

    private fun bindBean(bean: EldeTorBean) {
        // empty holds true when the name is non-empty. Only then is the bean bound and the UI
        // refreshed; otherwise just hasInformation is set, to false.
        val empty = bean.name.isNotEmpty()
        binding.setHasInformation(empty)
        if (empty) {
            binding.setEldeTor(bean)
            refreshUi()
            updateMaxWidth()
        }
    }

    private fun setupActionBar() {
        supportActionBar?.setTitle(getString(R.string.str_health_info_title))
    }

    private fun requestUnlockThenRun(viewId: Int) {
        val keyguardManager =
            applicationContext.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // Only success is overridden, so if the dismissal fails or is cancelled the clicked action
        // never runs and mFromType stays unchanged.
        keyguardManager.requestDismissKeyguard(this, object :
            KeyguardManager.KeyguardDismissCallback() {
            override fun onDismissSucceeded() {
                handleAction(viewId)
                // once the screen is unlocked, deal with it as opened from settings.
                mFromType = "from_settings"
                super.onDismissSucceeded()
            }
        })
    }

    private fun bindTitle(title: String) {
        binding.setTitleText(title)
    }

    private fun refreshUi() {
        observeEyeVisible()
        bindDisplayData()
        observeTitle()
    }

    private fun observeEyeVisible() {
        viewModel.isEyeVisible.observe(this) {
            onEyeVisibleChanged(it)
        }
    }

    private fun observeTitle() {
        viewModel.titleText.observe(this) {
            bindTitle(it)
        }
    }

    private fun onEyeVisibleChanged(visible: Boolean) {
        binding.setEyeVisible(visible)
        binding.setEyeStatus(viewModel.getEyeStatus(visible))
    }

    private fun updateMaxWidth() {
        // Returns early without resizing the card if resources is null.
        val resources = resources ?: return
        val density = resources.displayMetrics.density
        val densityFloat =
            Math.floor(density.toDouble()).toInt()
        val maxWidth: Float = resources.getDimension(R.dimen.card_max_width) / density
        val maxWidthDp = maxWidth.toInt()
        // Example: density 2.75 and a 1650px card_max_width give maxWidthDp 600 and densityFloat
        // 2, so the max width set is 1200px. With a whole-number density the result equals the
        // dimension's pixel size.
        binding.infoCard.setMaxWidth(maxWidthDp * densityFloat)
        val tag = "EldeTorDisplayActivity"
        LogUtils.d(tag,"density:$density, maxWidthDp:$maxWidthDp")
    }

    override fun initContentView() {
        binding = FirstAidInformationDisplayBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }
}
