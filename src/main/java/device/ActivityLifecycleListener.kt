/*
 * Declares callbacks for activity create, start, resume and pause, with a lazily loaded first
 * service implementation shared as instance.
 */
package device

import android.app.Activity
import com.oplus.sos.utils.ServiceLoaderUtil

interface ActivityLifecycleListener {

    fun onActivityCreated(activity: Activity)

    fun onActivityStarted(activity: Activity)

    fun onActivityResumed(activity: Activity)

    fun onActivityPaused(activity: Activity)


    companion object {

        val instance by lazy { ServiceLoaderUtil.loadFirstService(ActivityLifecycleListener::class.java) }

    }
}
