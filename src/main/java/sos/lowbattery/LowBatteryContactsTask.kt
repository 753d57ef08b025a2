/*
 * Reads one contact's display name and phone number from a contact URI on a background thread and
 * returns it to LowbatteryPanelActivity as a SELECTED_CONTACTS result. doInBackground queries the
 * content resolver and wraps the first row in a one-element list, and returns null when input is
 * missing or the query fails. onPostExecute delivers a non-empty list through
 * dispatchActivityResult with request code 0, but only while the activity is still reachable.
 */
package sos.lowbattery

import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.provider.ContactsContract
import android.util.Log
import com.coloros.contacts.common.ContactParcelable
import com.oplus.sos.SOSHelperApp
import com.oplus.sos.lowbattery.LowbatteryPanelActivity
import com.oplus.sos.ui.BaseActivity
import com.oplus.sos.utils.LogUtil
import java.lang.ref.WeakReference

class LowBatteryContactsTask(
    activity: BaseActivity,
    private var isSingleSelectAction: Boolean
) : AsyncTask<Intent, Void?, ArrayList<ContactParcelable>>() {
    /**
     * Held weakly so that a pending task does not keep a finished activity alive; onPostExecute
     * skips delivery when the reference is cleared.
     */
    private val activityRef: WeakReference<BaseActivity> = WeakReference(activity)

    override fun onPostExecute(contactParcelables: ArrayList<ContactParcelable>?) {
        if (contactParcelables != null && contactParcelables.size > 0) {
            val resultIntent = Intent()
            resultIntent.putParcelableArrayListExtra("SELECTED_CONTACTS", contactParcelables)
            val baseActivity = activityRef.get()
            if (baseActivity != null) {
                // The cast fails for any other BaseActivity subclass, and the exception is logged
                // with no result delivered.
                try {
                    (baseActivity as LowbatteryPanelActivity).dispatchActivityResult(
                        0,
                        BaseActivity.RESULT_OK, resultIntent
                    )
                } catch (ex: Exception) {
                    LogUtil.logErrorTagged(
                        TAG,
                        "onPostExecute  onActivityResult failed"
                    )
                }
            }
        }
    }

    override fun doInBackground(vararg intents: Intent?): ArrayList<ContactParcelable>? {
        if (intents.isEmpty()) {
            return null
        }
        // A null first intent also ends the task with a null result, so onPostExecute does
        // nothing.
        val intent: Intent = intents[0] ?: return null
        val uri: Uri? = intent.data
        if (uri == null) {
            return null
        } else {
            Log.i(TAG, "doInBackground contactUri : $uri")
        }
        var cursor: Cursor? = null
        var contactParcelables: ArrayList<ContactParcelable>? = null
        try {
            cursor = SOSHelperApp.getInstance().contentResolver
                .query(
                    uri,
                    arrayOf(
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                    ),
                    null,
                    null,
                    null
                )
            // Only the first row is read. Columns 0 and 1 follow the projection order above: name,
            // then number.
            if (null != cursor && cursor.moveToFirst()) {
                val contactName: String? = cursor.getString(0)
                val phoneNumber: String? = cursor.getString(1)
                val contactParcelable = ContactParcelable()
                contactParcelable.setName(contactName)
                contactParcelable.setPrimaryPhone(phoneNumber)
                contactParcelables = ArrayList()
                contactParcelables.add(contactParcelable)
            }
        } catch (e: Exception) {
            Log.e(TAG, "doInBackground has an error!$e")
        } finally {
            // The cursor is closed whether the query returned rows, returned none or threw.
            if (null != cursor) {
                cursor.close()
            }
        }
        return contactParcelables
    }

    companion object {
        private const val TAG = "HandleResultTask"
    }
}
