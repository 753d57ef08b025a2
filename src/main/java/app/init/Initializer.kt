/*
 * Common contract for startup work. initInCatch runs one initializer and logs, without rethrowing,
 * anything it throws.
 */
package app.init

import android.content.Context
import com.oplus.sos.utils.LogUtil

interface Initializer {
    suspend fun initialize(context: Context)
}

suspend fun initInCatch(initializer: Initializer, context: Context) {
    try {
        initializer.initialize(context)
    } catch (throwable: Throwable) {
        LogUtil.logErrorTagged("init", "init $initializer failed: $throwable")
    }
}
