/*
 * Animates a guide arrow view sideways in a chain of nudges, one per press that launching SOS
 * needs, and ties playback to the hosting activity's lifecycle. bindToActivity builds the chain
 * once and registers an observer whose resume and pause start or cancel the shared AnimatorSet.
 * pause and resume do nothing before the set has been built.
 */
package com.oplus.sos.helper

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.PathInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.oplus.sos.feature.SpecialFunction

class GuideArrowAnimateHelper {
    private var arrowAnimatorSet: android.animation.AnimatorSet? = null
    private val moveOutAnimators = mutableListOf<Animator>()
    private val moveBackAnimators = mutableListOf<Animator>()

    private fun buildAnimations(view: View) {
        moveOutAnimators.clear()
        moveBackAnimators.clear()
        val launchTimes = SpecialFunction.pressTimesToLaunchSOS
        // One out-and-back nudge per press needed to launch SOS
        for (i in 0..<launchTimes) {
            val moveOut = ObjectAnimator.ofFloat(view, "translationX", -27f).apply {
                duration = 300L
                startDelay = 300L
            }
            val moveBack = ObjectAnimator.ofFloat(view, "translationX", 0f).apply {
                duration = 250L
            }
            moveOutAnimators.add(moveOut)
            moveBackAnimators.add(moveBack)
        }
        // Each move-out plays before its own move-back and before the next move-out. With 3
        // presses the order is out0, then back0 and out1 together, and so on up to back2. out1's
        // 300 ms start delay lets back0 (250 ms) finish before the arrow moves out again. With
        // zero presses the set has no children.
        arrowAnimatorSet = AnimatorSet().apply {
            // An interpolator set on an AnimatorSet is passed to every child animation, so all
            // nudges share this curve.
            interpolator = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
            for (j in 0..<launchTimes) {
                if (j < launchTimes - 1) {
                    play(moveOutAnimators[j])
                        .before(moveBackAnimators[j])
                        .before(moveOutAnimators[j + 1])
                } else {
                    play(moveOutAnimators[j]).before(moveBackAnimators[j])
                }
            }
        }
    }

    fun bindToActivity(view: View) {
        buildAnimations(view)
        // If the view's context is not an AppCompatActivity, no observer is added. The animation
        // then starts only if resume is called directly.
        val activity = view.context as? AppCompatActivity
        activity?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                this@GuideArrowAnimateHelper.resume()
            }

            override fun onPause(owner: LifecycleOwner) {
                this@GuideArrowAnimateHelper.pause()
            }
        })
    }

    fun pause() {
        arrowAnimatorSet?.let {
            if (it.isRunning) {
                // Cancelled rather than paused, so the next resume runs the whole chain again from
                // its first move-out.
                it.cancel()
            }
        }
    }

    fun resume() {
        arrowAnimatorSet?.let {
            if (!it.isRunning) {
                it.start()
            }
        }
    }
}
