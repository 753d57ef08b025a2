/*
 * Answers visibility queries through ContentProvider.call. It keeps no data, so the insert, query,
 * update, delete and getType methods return 0 or null.
 */
package com.oplus.sos.enhancedservice

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

class VisibilityProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        return true
    }



    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String?>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun query(uri: Uri, projection: Array<out String?>?, selection: String?, selectionArgs: Array<out String?>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String?>?): Int {
        return 0
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val bundle = Bundle()
        // Only the method "getVisibilityAttr" gets the item_visible flag set to 1. Any other
        // method name still returns an empty, non-null Bundle.
        if ("getVisibilityAttr" == method) {
            bundle.putInt("com.oplus.settings.item_visible", 1)
        }
        return bundle
    }

    companion object
}
