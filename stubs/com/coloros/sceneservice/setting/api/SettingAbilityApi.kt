package com.coloros.sceneservice.setting.api

import android.app.Activity
import android.content.ActivityNotFoundException
import android.util.Log

/**
 * Stand-in for the scene service's settings API: opens the scene service app (where its data
 * statement lives) when it is installed, else does nothing.
 */
object SettingAbilityApi {
    private const val SCENE_SERVICE_PACKAGE = "com.coloros.sceneservice"

    fun startStatementActivity(activity: Activity) {
        val intent = activity.packageManager.getLaunchIntentForPackage(SCENE_SERVICE_PACKAGE) ?: return
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.w("SettingAbilityApi", "scene service not startable: $e")
        }
    }
}
