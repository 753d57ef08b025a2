package viewmodel

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.oplus.sos.utils.ThreadExceptionHandler

/**
 * Only sets the value of [LiveData] if it differs from the current value. Off the main thread
 * (the repositories load on IO) the check and the set are handed to the main thread, in order, so
 * each value is compared with what the earlier calls left, not with a value still being posted.
 */
fun <T> MutableLiveData<T>.setIfChanged(value: T) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
        ThreadExceptionHandler.mainHandler.post { setIfChanged(value) }
        return
    }
    val current = this.value
    // Skipping equal values avoids waking observers for no change.
    if (current.valuesDiffer(value)) {
        this.value = value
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
