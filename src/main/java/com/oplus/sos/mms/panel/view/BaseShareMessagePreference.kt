/*
 * Base for the share panel's preferences, holding the ShareLocationSession they read from. Each
 * constructor only forwards to the matching COUIPreference constructor.
 */
package com.oplus.sos.mms.panel.view

import android.content.Context
import android.util.AttributeSet
import app.sharelocation.ShareLocationSession
import com.garberex.appcompat.preference.COUIPreference

open class BaseShareMessagePreference : COUIPreference {
    private var session: ShareLocationSession? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * ShareMessagePreference reads this session in onBindViewHolder, so it needs to be set before
     * the preference is bound.
     */
    fun setSession(session: ShareLocationSession?) {
        this.session = session
    }

    fun getSession(): ShareLocationSession? {
        return session
    }

}
