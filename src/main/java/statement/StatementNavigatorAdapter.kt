/*
 * Opens a different statement screen in each of four activity lifecycle callbacks; every call
 * except the paused one passes no from, so extra_from is -1.
 */
package statement

import android.app.Activity
import device.ActivityLifecycleListener

class StatementNavigatorAdapter : ActivityLifecycleListener  {

    override fun onActivityCreated(context: Activity) {
        StatementNavigator.openStatementFrom(context)
    }

    override fun onActivityStarted(context: Activity) {
        StatementNavigator.openPersonInfoStatement(context)
    }

    override fun onActivityResumed(context: Activity) {
        StatementNavigator.openDescriptionStatement(context)
    }

    override fun onActivityPaused(context: Activity) {
        StatementNavigator.openStatementPage(context)
    }
}
