package viewmodel

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/**
 * Only sets the value of [LiveData] if it differs from the current value. Off the main thread
 * (the repositories load on IO) the value is posted instead.
 */
fun <T> MutableLiveData<T>.setIfChanged(value: T) {
    val current = this.value
    // Skipping equal values avoids waking observers for no change.
    if (current.valuesDiffer(value)) {
        if (Looper.myLooper() == Looper.getMainLooper()) this.value = value else postValue(value)
    }
}

/**
 * Returns `true` if this value differs from the [other] value.
 * For collections, performs a size check + containsAll check.
 */
private infix fun <T> T?.valuesDiffer(other: T?): Boolean {
    return when {
        // Order is ignored, so [a, b] then [b, a] emits nothing.
        this is Collection<*> && other is Collection<*> ->
            this.size != other.size || !this.containsAll(other)
        else -> this != other
    }
}
