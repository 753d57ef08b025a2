/*
 * Serializes a DefaultEmergencyNum to JSON with the given or a new Gson.
 */
package app.autocall

import com.google.gson.Gson
import com.oplus.sos.model.DefaultEmergencyNum

fun DefaultEmergencyNum.toJson3(gson: Gson = Gson()): String = gson.toJson(this)
