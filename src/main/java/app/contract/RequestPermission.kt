/*
 * Single-permission form of the multi-permission contract. It reuses that contract's Intent and
 * grant-results extra and reduces the answer to one Boolean.
 */
package app.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.contract.RequestMultiplePermissions.Companion.EXTRA_PERMISSION_GRANT_RESULTS

class RequestPermission : ActivityResultContract<String, Boolean>() {
    override fun createIntent(
        context: Context,
        input: String,
    ): Intent = RequestMultiplePermissions.createIntent(arrayOf(input))

    override fun getSynchronousResult(
        context: Context,
        input: String,
    ): SynchronousResult<Boolean>? {
        val granted = ContextCompat.checkSelfPermission(context, input) == PackageManager.PERMISSION_GRANTED
        // Returning null when the permission is not granted tells the caller to launch the
        // request.
        return if (granted) SynchronousResult(true) else null
    }

    override fun parseResult(
        resultCode: Int,
        intent: Intent?,
    ): Boolean {
        // A null Intent or a non-OK code counts as denied.
        if (intent == null || resultCode != Activity.RESULT_OK) return false
        val grantResults = intent.getIntArrayExtra(EXTRA_PERMISSION_GRANT_RESULTS)
        // A missing extra gives false; otherwise the result is true as soon as any returned code
        // is PERMISSION_GRANTED.
        return grantResults?.any { it == PackageManager.PERMISSION_GRANTED } ?: false
    }
}
