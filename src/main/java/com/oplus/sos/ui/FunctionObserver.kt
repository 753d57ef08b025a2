package com.oplus.sos.ui

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Observer that forwards to a Kotlin function and compares equal by that function.
internal class FunctionObserver<T>(private val function: (T) -> Unit) :
    Observer<T>,
    FunctionAdapter {

    /**
     * Exposes the wrapped function so equality and hashing can be based on it.
     */
    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Two wrappers around the same function are equal, so removing an observer with a fresh
     * wrapper still matches the registered one.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> &&
            other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()

    override fun onChanged(value: T) = function(value)
}
