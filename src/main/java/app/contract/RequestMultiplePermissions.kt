/*
 * Contract for asking for several runtime permissions at once and returning a map from permission
 * to granted. getSynchronousResult answers without launching when nothing is asked or everything
 * is already granted. Otherwise a request Intent carrying the names is launched, and parseResult
 * pairs the returned names with their grant codes.
 */
package app.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class RequestMultiplePermissions : ActivityResultContract<Array<String>, Map<String, Boolean>>() {
    override fun createIntent(
        context: Context,
        input: Array<String>,
    ): Intent = createIntent(input)

    override fun getSynchronousResult(
        context: Context,
        input: Array<String>,
    ): SynchronousResult<Map<String, Boolean>>? {
        // An empty request needs no launch and yields an empty map.
        if (input.isEmpty()) return SynchronousResult(emptyMap())
        val allGranted = input.all { permission -> ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED }
        // One missing permission is enough to return null, so the caller launches the request for
        // the whole array.
        if (!allGranted) return null

        // LinkedHashMap keeps the input order, and a repeated name collapses into one entry.
        val result = LinkedHashMap<String, Boolean>(input.size.coerceAtLeast(16))
        for (permission in input) {
            result[permission] = true
        }
        return SynchronousResult(result)
    }

    override fun parseResult(
        resultCode: Int,
        intent: Intent?,
    ): Map<String, Boolean> {
        if (resultCode != Activity.RESULT_OK) return emptyMap()
        if (intent == null) return emptyMap()

        val permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS)
        val grantResults = intent.getIntArrayExtra(EXTRA_PERMISSION_GRANT_RESULTS)
        if (grantResults == null || permissions == null) {
            return emptyMap()
        }
        // Entries are paired by position and zip stops at the shorter array; for names [A, B] and
        // codes [0, -1] the result is {A=true, B=false}.
        return permissions.filterNotNull()
            .zip(grantResults.toList())
            .associate { it.first to (it.second == PackageManager.PERMISSION_GRANTED) }
    }

    companion object {
        const val ACTION_REQUEST_PERMISSIONS = "androidx.activity.result.contract.action.REQUEST_PERMISSIONS"
        const val EXTRA_PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS"
        const val EXTRA_PERMISSION_GRANT_RESULTS = "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS"

        fun createIntent(input: Array<String>): Intent =
            Intent(ACTION_REQUEST_PERMISSIONS).putExtra(EXTRA_PERMISSIONS, input)
    }
}
