/*
 * Preference that only switches its layout to the gif-explain layout; each of the three
 * constructors calls setupLayout after super, so the layout is the same whichever constructor
 * inflation or code uses.
 */
package com.oplus.sos.lowbattery;

import android.content.Context;
import android.util.AttributeSet;

import com.garberex.appcompat.preference.COUIPreference;

import satellite.LayoutRes;

public class GifExplainPreference extends COUIPreference {
    public GifExplainPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupLayout(context);
    }

    private void setupLayout(Context context) {
        setLayoutResource(LayoutRes.preference_gif_explain);
    }

    public GifExplainPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayout(context);
    }

    public GifExplainPreference(Context context) {
        super(context);
        setupLayout(context);
    }
}
