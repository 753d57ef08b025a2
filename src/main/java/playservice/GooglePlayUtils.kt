package playservice

import android.content.Context
import android.content.pm.PackageManager

/**
 * The Google Play function of the SOS settings needs the Google Play Store on the phone, installed
 * and enabled.
 */
object GooglePlayUtils {
    private const val PLAY_STORE_PACKAGE = "com.android.vending"

    @JvmStatic
    fun isGooglePlayFunctionAvailable(context: Context?): Boolean {
        context ?: return false
        return try {
            context.packageManager.getApplicationInfo(PLAY_STORE_PACKAGE, 0).enabled
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
