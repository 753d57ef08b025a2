/*
 * Shows an asset-based animation in a preference row, with assets picked by night mode. Each bind
 * finds the animation view, sets its image asset folder, and posts the loading and playing of the
 * animation file to the view's queue.
 */
package com.oplus.sos.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import androidx.preference.PreferenceViewHolder

import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.anim.EffectiveAnimationView

import satellite.IdRes
import satellite.LayoutRes

class VoiceCustomerServiceOnlinePreference @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : COUIPreference(context, attrs, defStyleAttr, defStyleRes) {

    private var imageView: ImageView? = null
    private var animationView: EffectiveAnimationView? = null
    /**
     * Night mode is checked once at construction, and both the file name and the image folder
     * follow that result; a later mode switch needs a new preference.
     */
    private val animationFileName = if (COUIDarkModeUtil.isNightMode(getContext())) "loading_night.json" else "loading.json"
    private val imageFolder = if (COUIDarkModeUtil.isNightMode(getContext())) "images_night" else "images"

    init {
        setLayoutResource(LayoutRes.preference_voice_customer_service_online)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        imageView = holder?.findViewById(IdRes.voice_service_image) as? ImageView
        animationView = holder?.findViewById(IdRes.voice_service_animation) as? EffectiveAnimationView
        animationView?.apply {
            setImageAssetsFolder(imageFolder)
            // Posted so loading runs after the current bind returns, and the asset folder is
            // already set when the file is loaded.
            post { bindAnimation(this, this@VoiceCustomerServiceOnlinePreference) }
        }
    }

    private fun bindAnimation(view: EffectiveAnimationView, preference: VoiceCustomerServiceOnlinePreference) {
        view.setAnimation(preference.animationFileName)
        view.playAnimation()
    }
}
