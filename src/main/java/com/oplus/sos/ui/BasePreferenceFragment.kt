/*
 * Base for preference screens that inflates its list from its own layout and tells the
 * percent-width list whether the host activity is embedded in a split. The flag is computed when
 * the list is created and computed again on every configuration change.
 */
package com.oplus.sos.ui

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import androidx.window.embedding.ActivityEmbeddingController
import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView
import com.garberex.appcompat.preference.COUIPreferenceFragment
import res.PrefLayoutRes

/**
 * 基类 preference，重写 onCreateRecyclerView
 */
abstract class BasePreferenceFragment : COUIPreferenceFragment() {

    /**
     * Assigned in onCreateRecyclerView, which must run before onConfigurationChanged reads it.
     */
    private lateinit var recyclerView: COUIRecyclerView

    private fun isParentChildHierarchy(): Boolean {
        // The fragment's context is cast to Activity, so this needs the fragment to be attached to
        // an Activity.
        return ActivityEmbeddingController.getInstance(requireContext()).isActivityEmbedded(context as Activity)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        (recyclerView as COUIPercentWidthRecyclerView?)?.setIsParentChildHierarchy(
            isParentChildHierarchy()
        )
    }

    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup,
        savedInstanceState: Bundle?,
    ): RecyclerView {
        recyclerView = inflater?.inflate(
            PrefLayoutRes.preferenceRecyclerView, parent, false
        ) as COUIRecyclerView
        recyclerView.setEnablePointerDownAction(false)
        (recyclerView as COUIPercentWidthRecyclerView?)?.setIsParentChildHierarchy(
            isParentChildHierarchy()
        )
        // Uses the layout manager that the base class's onCreateLayoutManager supplies.
        recyclerView.layoutManager = onCreateLayoutManager()
        // Turns off forced dark rendering for this list.
        COUIDarkModeUtil.setForceDarkAllow(recyclerView, false)
        return recyclerView
    }
}
