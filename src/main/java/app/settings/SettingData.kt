/*
 * Holds one setting; key and value carry @Expose and map to settingKey and settingValue in Gson
 * JSON, while localValue and sysVersion carry no annotations.
 */
package app.settings

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SettingData(
    val id: Long,

    @Expose
    @SerializedName("settingKey")
    val key: String,

    @Expose
    @SerializedName("settingValue")
    var value: String,

    var localValue: String,

    val sysVersion: Long
) {
    override fun toString(): String {
        return "SettingData(id=$id, key=$key, value=$value, localValue=$localValue, sysVersion=$sysVersion)"
    }
}
