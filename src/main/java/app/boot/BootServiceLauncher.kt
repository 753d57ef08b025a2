/*
 * Queues the given intent as work for BootService through JobIntentService, under a fixed job ID.
 */
package app.boot

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.oplus.sdk.BootService

object BootServiceLauncher {

    @JvmStatic
    fun start(context: Context, intent: Intent) {
        JobIntentService.enqueueWork(context, BootService::class.java, 2021123010, intent)
    }
}
