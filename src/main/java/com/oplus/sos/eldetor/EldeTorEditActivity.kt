/*
 * Hosts the screen that adds or edits the record held by EldeTorEditViewModel, with the real
 * editing done by the EldeTorEditFragment placed in the content layout. onCreate gets the view
 * model, takes the fragment from the layout and then sets up the toolbar, which reads the view
 * model, so that order matters. Back presses, permission results and scroll binding are passed on
 * to the fragment. Because mFragment is lateinit, any of those calls made before onCreate assigns
 * it throws.
 */
package com.oplus.sos.eldetor

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.ViewModelProvider
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.sos.ui.BaseActivity
import com.oplus.sos.utils.LogUtil
import eldetor.viewmodel.EldeTorEditViewModel
import res.IdRes
import satellite.LayoutRes
import satellite.MenuResources
import satellite.StringRes
import uires.UiIdRes

class EldeTorEditActivity : BaseActivity() {

    private lateinit var mViewModel: EldeTorEditViewModel
    private lateinit var mFragment: EldeTorEditFragment

    /**
     * Shows the add title while the view model's birth date is empty and the edit title otherwise,
     * so a record with any birth date opens as an edit; centres it and hides the navigation icon.
     */
    private fun setupToolbar3() {
        //  获取COUIToolbar
        supportActionBar?.setTitle("")
        (findViewById<COUIToolbar>(UiIdRes.toolbar)).apply {
            navigationIcon = null
            title =
                if (mViewModel.isBirthDateEmpty) getString(StringRes.firstAidAddTitle) else getString(StringRes.firstAidEditTitle)
            setIsTitleCenterStyle(true)
        }
    }

    override fun onBackPressed() {
        // The fragment gets the first say, and a true result keeps the activity open.
        if (mFragment.onBackRequested()) return
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel =
            ViewModelProvider(this).get(EldeTorEditViewModel::class.java)
        // The fragment must already be in the content layout at this point; the non-null cast
        // throws if IdRes.firstAidEditFragment is missing or holds another fragment type.
        mFragment =
            supportFragmentManager.findFragmentById(IdRes.firstAidEditFragment) as EldeTorEditFragment
        setupToolbar3()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        LogUtil.logDebugTagged("EldeTorEditActivity", "onCreateOptionsMenu")
        menuInflater.inflate(MenuResources.firstAidEditMenu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // No item is consumed here, so selections go on to the fragment's own menu handling.
        return false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mFragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun setContentLayout() {
        setContentView(LayoutRes.activityFirstAidEdit)
    }


    override fun bindScrollView() {
        // Binding is skipped if the app bar layout or the fragment's list view is null.
        appBarLayout?.let { layout ->
            mFragment.listView?.let { layout.bindRecyclerView(it) }
        }
    }

    companion object
}
