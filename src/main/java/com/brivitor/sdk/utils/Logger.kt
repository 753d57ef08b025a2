/*
 * Writes SDK messages under one tag with a dashed prefix; d and v print only when debug is true,
 * while debug(), i and e always print whatever the flag's value.
 */
package com.brivitor.sdk.utils

import android.util.Log

object Logger {

    private const val TAG = "EQWaring_EarthquakeSDK"
    var debug = false
    fun debug(text: String) {
        Log.d(TAG, "----------$text")
    }

    fun d(text: String) {
        if (debug) {
            Log.d(TAG, "----------$text")
        }
    }

    fun i(text: String) {
        Log.i(TAG, "----------$text")
    }

    fun e(text: String) {
        Log.e(TAG, "----------$text")
    }


    fun v(text: String) {
        if (debug) {
            Log.v(TAG, "----------$text")
        }
    }
}
