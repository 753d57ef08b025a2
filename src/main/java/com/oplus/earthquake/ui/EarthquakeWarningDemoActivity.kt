/*
 * Hosts the demo fragment and an action button. onCreate finds the fragment and connects a
 * StatusViewModel: its text LiveData drives the button label and its visible LiveData disables the
 * button while playing. A click calls toggle on the fragment. binding is lateinit and is assigned
 * in setContentLayout, so the code in onCreate that uses it needs that override to have run first.
 */
package com.oplus.earthquake.ui

import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import androidx.lifecycle.ViewModelProvider
import com.oplus.sos.ui.BaseActivity
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.ScrollMarginAdjuster
import databinding.ActivityEarthquakeWarningDemoBinding
import res.AppStrings
import res.R
import app.earthquake.viewmodel.StatusViewModel

class EarthquakeWarningDemoActivity : BaseActivity() {
    private var demoFragment: EarthquakeWarningDemoFragment? = null
    private lateinit var demoViewModel: StatusViewModel
    private lateinit var binding: ActivityEarthquakeWarningDemoBinding

    private fun setupActionButton() {
        // Because LiveData delivers to observers once the activity is started, a text value
        // already held by the view model replaces this initial label.
        binding.actionButton.text = getString(AppStrings.demo_button_text)

        binding.actionButton.setOnClickListener {
            // Nothing happens when the fragment was not found.
            demoFragment?.toggle()
        }
    }

    private fun initViewModel() {
        // Scoped to this activity, so the state survives configuration changes.
        demoViewModel = ViewModelProvider(this).get(StatusViewModel::class.java)
        demoViewModel.text.observe(this) { text ->
            binding.actionButton.text = text
        }
        demoViewModel.visible.observe(this) { isPlaying ->
            LogUtil.logDebug("EQWaring_ EarthquakeWarningDemoActivity initViewModel,isPlaying=$isPlaying")
            binding.actionButton.apply {
                // While playing, the button is disabled and hidden from accessibility services;
                // otherwise both are restored.
                if (isPlaying) {
                    isEnabled = false
                    isClickable = false
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                } else {
                    isClickable = true
                    isEnabled = true
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
                }
            }
        }
    }

    override fun shouldWrapContent() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        demoFragment =
            supportFragmentManager.findFragmentById(R.id.demo_fragment) as EarthquakeWarningDemoFragment?
        initViewModel()
        setupActionButton()
    }

    override fun setContentLayout() {
        binding = ActivityEarthquakeWarningDemoBinding.inflate(layoutInflater)
        setContentView(binding.root)

    }

    override fun bindScrollView() {
        // Builds a ScrollMarginAdjuster with this activity, the app bar and the fragment's scroll
        // view, and does nothing unless all three exist.
        demoFragment?.view?.findViewById<ScrollView>(R.id.demo_scroll_view)?.let {
            appBarLayout?.let { appBar ->
                ScrollMarginAdjuster(
                    this,
                    appBar,
                    it
                )
            }
        }
    }
}
