package com.heytap.baselib.utils

import android.content.Context
import java.util.UUID

/**
 * Stand-in for the vendor's client-id library (com.heytap.baselib.utils.ClientIdUtils): the client
 * id is a random id made once per install and kept in the app's preferences; its id map holds it
 * as the local id.
 */
object ClientIdUtils {
    private const val PREFS = "client_id"

    @Synchronized
    fun getClientId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return prefs.getString("localId", null) ?: UUID.randomUUID().toString().replace("-", "").also {
            prefs.edit().putString("localId", it).apply()
        }
    }

    fun buildIdMap(context: Context): Map<String, Any> = mapOf("localId" to getClientId(context))
}
