package com.oplus.anim;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for the vendor's animation view, which plays JSON animations from the app's assets.
 * This one is an image view that keeps the animation it was given (its asset name, images folder
 * and repeat count) and whether it is playing; it draws no animation frames.
 */
public class EffectiveAnimationView extends AppCompatImageView {
    private String animationName;
    private String imageAssetsFolder;
    private int repeatCount;
    private boolean animating;

    public EffectiveAnimationView(Context context) {
        super(context);
    }

    public EffectiveAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectiveAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimation(String assetName) {
        animationName = assetName;
    }

    public void setImageAssetsFolder(String folder) {
        imageAssetsFolder = folder;
    }

    public void setRepeatCount(int count) {
        repeatCount = count;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void playAnimation() {
        animating = animationName != null;
    }

    public void cancelAnimation() {
        animating = false;
    }
}
