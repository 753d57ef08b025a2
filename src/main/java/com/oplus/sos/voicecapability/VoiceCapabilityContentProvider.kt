/*
 * Declares a ContentProvider that stores and serves nothing. onCreate reports success, query,
 * getType and insert return null, and delete and update report zero rows changed, whatever the Uri
 * or arguments.
 */
package com.oplus.sos.voicecapability

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

class VoiceCapabilityContentProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        return true
    }

    override fun query(
        p0: Uri,
        p1: Array<out String>?,
        p2: String?,
        p3: Array<out String>?,
        p4: String?,
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, p1: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, p1: String?, p2: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, p1: ContentValues?, p2: String?, p3: Array<out String>?): Int {
        return 0
    }
}
