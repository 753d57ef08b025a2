/*
 * Builds intents that open statement and support-range screens from an activity. Most public
 * methods pass a target activity class and a lambda to IntentUtil.startActivityAndFinish. The
 * lambda fills the intent through a matching private put helper that writes click_type, sometimes
 * function_statement_type, and usually extra_from. The browser and statement-page methods build
 * their own intent and launch it with startActivityWithToast instead.
 */
package statement

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.oplus.sos.ui.SupportRangeActivity
import com.oplus.sos.ui.about.AboutStatementActivity
import com.oplus.sos.utils.IntentUtil
import com.oplus.sos.utils.IntentUtil.startActivityWithToast

object StatementNavigator {

    @JvmStatic
    fun openStatementFrom(activity: Activity, from: Int = -1) {
        IntentUtil.startActivityAndFinish(
            activity,
            AboutStatementActivity::class.java
        ) { it.apply { putClickTwoExtras(from, this) } }
    }

    private fun putClickTwoExtras(from: Int, intent: Intent) {
        // click_type 2 is set only on this path; the other helpers use 0, 1, 3 or 4.
        intent.putExtra("click_type", 2)
        intent.putExtra("extra_from", from)
    }

    @JvmStatic
    fun openUrlInBrowser(activity: Activity, url: String) {
        val uri: Uri = Uri.parse(url)
        val intent = Intent("android.intent.action.VIEW", uri)
        // Puts this app's package name under the browser application id key, which browsers read
        // to identify the calling app.
        intent.putExtra("com.android.browser.application_id", activity.packageName)
        activity.startActivityWithToast(intent)
    }

    @JvmStatic
    fun openDescriptionStatement(activity: Activity, from : Int = -1) {
        IntentUtil.startActivityAndFinish(activity, AboutStatementActivity::class.java)  { it.apply{
            putDescriptionExtras(from, this)
        } }
    }

    private fun putDescriptionExtras(from: Int, intent: Intent) {
        intent.putExtra("click_type", 3)
        intent.putExtra("function_statement_type", "function_description")
        intent.putExtra("extra_from", from)
    }

    @JvmStatic
    fun openPersonInfoStatement(activity: Activity, from: Int = -1) {
        IntentUtil.startActivityAndFinish(activity, AboutStatementActivity::class.java) { it.apply {
            putPersonInfoExtras(from, this)
        } }
    }

    private fun putPersonInfoExtras(from: Int, intent: Intent) {
        intent.putExtra("click_type", 3)
        intent.putExtra("function_statement_type", "function_person_info_protection")
        intent.putExtra("extra_from", from)
    }

    @JvmStatic
    fun openSupportRange(activity: Activity, from : Int) {
        IntentUtil.startActivityAndFinish(activity, SupportRangeActivity::class.java) { it.apply {
            putSupportRangeExtras(from, this)
        } }
    }

    private fun putSupportRangeExtras(from: Int, intent: Intent) {
        intent.putExtra("click_type", 0)
        intent.putExtra("extra_from", from)
    }

    @JvmStatic
    fun openClickOneStatement(activity: Activity, from : Int) {
        IntentUtil.startActivityAndFinish(activity, AboutStatementActivity::class.java) { it.apply {
            putClickOneExtras(from, this)
        } }
    }

    private fun putClickOneExtras(from: Int, intent: Intent) {
        intent.putExtra("click_type", 1)
        intent.putExtra("extra_from", from)
    }

    @JvmStatic
    fun openSupportRangeClickOne(activity: Activity, from : Int) {
        IntentUtil.startActivityAndFinish(activity, SupportRangeActivity::class.java) { it.apply {
            putSupportRangeClickOneExtras(from, this)
        } }
    }

    private fun putSupportRangeClickOneExtras(from: Int, intent: Intent) {
        intent.putExtra("click_type", 1)
        intent.putExtra("extra_from", from)
    }

    @JvmStatic
    fun openDescriptionStatementClickFour(activity: Activity) {
        IntentUtil.startActivityAndFinish(activity, AboutStatementActivity::class.java) { it.apply {
            putClickFourDescriptionExtras(this)
        } }
    }

    private fun putClickFourDescriptionExtras(intent: Intent) {
        intent.putExtra("click_type", 4)
        intent.putExtra("function_statement_type", "function_description")
    }

    @JvmStatic
    fun openPersonInfoStatementClickFour(activity: Activity) {
        IntentUtil.startActivityAndFinish(activity, AboutStatementActivity::class.java) { it.apply {
            putClickFourPersonInfoExtras(this)
        } }
    }

    private fun putClickFourPersonInfoExtras(intent: Intent) {
        intent.putExtra("click_type", 4)
        intent.putExtra("function_statement_type", "function_person_info_protection")
    }

    @JvmStatic
    fun openStatementPage(activity: Activity) {
        val intent = Intent()
        // The intent carries only an action and no component, so the system picks the handling
        // activity; statement_intent_flag is its only extra.
        intent.setAction("com.oplus.bootreg.activity.statementpage")
        intent.putExtra("statement_intent_flag", 2)
        activity.startActivityWithToast(intent)
    }
}
