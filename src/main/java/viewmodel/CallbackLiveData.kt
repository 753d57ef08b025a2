/*
 * Wraps MutableLiveData to report observer changes: add and remove compare hasActiveObservers()
 * before and after the super call and fire a callback only when that flag flips, while onActive
 * forwards the framework's activation signal.
 */
package viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A LiveData subclass that invokes callbacks when observers are added, removed, or when the LiveData becomes active.
 */
open class CallbackLiveData<T>(
    open val onObserverAddedCallback: (() -> Unit)? = null,
    open val onObserverRemovedCallback: (() -> Unit)? = null,
    open val onActiveCallback: (() -> Unit)? = null,
) : MutableLiveData<T>() {

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val hasObservers = hasActiveObservers()
        super.observe(owner, observer)
        // Only a false-to-true flip fires; a second observer, or one whose owner isn't started
        // yet, leaves the flag unchanged.
        if (hasObservers != hasActiveObservers()) {
            onObserverAddedCallback?.invoke()
        }
    }

    override fun observeForever(observer: Observer<in T>) {
        val hasObservers = hasActiveObservers()
        super.observeForever(observer)
        // A forever observer is active at once, so the first one flips the flag.
        if (hasObservers != hasActiveObservers()) {
            onObserverAddedCallback?.invoke()
        }
    }

    override fun onActive() {
        super.onActive()
        onActiveCallback?.invoke()
    }

    override fun removeObserver(observer: Observer<in T>) {
        val hasObservers = hasActiveObservers()
        super.removeObserver(observer)
        // Fires only when the last active observer leaves.
        if (hasObservers != hasActiveObservers()) {
            onObserverRemovedCallback?.invoke()
        }
    }
}
