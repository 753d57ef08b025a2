/*
 * Serializes a SavedContactData list to a JSON array string.
 */
package app.autocall

import com.google.gson.Gson

fun List<SavedContactData>.toJsonList(): String = Gson().toJson(this)
