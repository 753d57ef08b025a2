/*
 * Builds the JSON objects sent with tracking uploads from an event plus device, app and identity
 * values read from DeviceInfo, AppRuntime, IdentityStore and AppConfigCache. buildEventJson
 * returns a "head"/"body" pair; each head key is gated by one bit of the event's head_switch
 * through getIntValue, with a disabled key written as an empty string. appendSecondaryFields adds
 * four more keys to an existing object. It reads bits 15 and 20, which buildEventJson leaves
 * unread. buildConfigJson uses its own bit numbering and null fallbacks, so disabled keys end up
 * absent. injectAnnotatedFields copies annotated fields by reflection; the object keeps no state
 * between calls.
 */
package app.device.util

import app.track.AppConfigCache
import app.track.AppRuntime
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.utils.NetworkUtil
import annotations.JsonFieldAlias
import org.json.JSONException
import org.json.JSONObject
import time.TimeProvider
import track.IdentityStore
import upload2.BaseUploadRequest

object EventJsonBuilder {

    // Returns trueResult when bit [value] of the receiver is set, otherwise falseResult.
    private fun <T> Long.getIntValue(value: Int, trueResult: T, falseResult: T): T {
        return if (this shr value.toInt() and 1L != 0L) trueResult else falseResult
    }

    /**
     * Result shape: {"head": {...}, "body": TrackBean.toJson(eventData)}. Bit N of head_switch
     * picks between the real value and "" (or 1 for $track_type), e.g. head_switch = 0b110 fills
     * $client_type and $custom_client_id only.
     */
    fun buildEventJson(eventData: TrackBean, appId: Long): JSONObject {
        var config: AppConfig? = null
        // config is only set if loadConfig runs its callback before the reads below; while it is
        // still null, $channel gets null when bit 13 is set, which org.json's put treats as
        // removing the key, and $custom_head is an empty object.
        AppConfigCache.loadConfig(appId) { config = it }

        val allJson = JSONObject()
        val headSwitch = eventData.head_switch
        val headJson = JSONObject()
        val runtime = AppRuntime
        val item = runtime.getContext()
        val device = DeviceInfo

        // Unlike the other keys, the client id is written only for track_type 1 with bit 0 clear;
        // any other case stores "".
        val customHeadFiled = if (eventData.track_type == 1 && headSwitch and 1L == 0L) {
            device.getClientId()
        }
        else {
            ""
        }
        headJson.put("\$client_id", customHeadFiled)
        headJson.put("\$client_type",   headSwitch.getIntValue(1, device.getClientType(), ""))
        headJson.put("\$custom_client_id", headSwitch.getIntValue(
                2,
                IdentityStore
                        .getInstance(appId)
                        .getCustomClientId(),
                ""
            )
        )
        headJson.put("\$ouid", headSwitch.getIntValue(3, device.getOuid(), ""))
        headJson.put("\$duid", headSwitch.getIntValue(4, device.getDuid(), ""))
        headJson.put("\$brand", headSwitch.getIntValue(5, device.getBrand(), ""))
        headJson.put("\$model", headSwitch.getIntValue(6, device.getModel(), ""))
        headJson.put("\$platform", headSwitch.getIntValue(7, device.getPlatform(), ""))
        headJson.put("\$os_version", headSwitch.getIntValue(8, device.getOsVersion(), ""))
        headJson.put("\$rom_version", headSwitch.getIntValue(9, device.getRomVersion(), ""))
        headJson.put("\$android_version", headSwitch.getIntValue(10, device.getAndroidVersion(), ""))
        headJson.put("\$sdk_package_name", headSwitch.getIntValue(11, runtime.getSdkPackageName(), ""))
        headJson.put("\$sdk_version", headSwitch.getIntValue(12, BaseUploadRequest.SDK_INT, ""))
        headJson.put("\$channel", headSwitch.getIntValue(13, config?.channel, ""))
        headJson.put("\$carrier", headSwitch.getIntValue(14, device.getCarrier(item), ""))
        headJson.put("\$region", headSwitch.getIntValue(16, runtime.getRegion(), ""))
        headJson.put("\$region_mark", headSwitch.getIntValue(17, device.getRegionMark(), ""))
        headJson.put("\$multi_user_id", headSwitch.getIntValue(18, device.getMultiUserId(), ""))
        headJson.put("\$app_id", headSwitch.getIntValue(19, appId.toString(), ""))

        val appUUIDField = headSwitch.getIntValue(21, device.getAppUuid(), "")
        headJson.put("\$app_uuid", appUUIDField)
        headJson.put("\$app_package", headSwitch.getIntValue(23, item.getPackageName(), ""))
        headJson.put("\$app_version", headSwitch.getIntValue(24, device.getAppVersion(), ""))
        val userId = IdentityStore.getInstance(appId).getUserId()
        headJson.put("\$user_id", headSwitch.getIntValue(25, userId, ""))
        // productVersion is a pair and only its second value is sent; a missing pair gives 0.
        val cloudConfigProductVersion = AppConfigCache.getEntry(appId).getRemoteConfig().productVersion?.second ?: 0
        headJson.put("\$cloud_config_product_version", headSwitch.getIntValue(26, cloudConfigProductVersion, ""))


        // JSONObject(it.customHead) is built before the bit is tested, so text that does not parse
        // lands in the catch and yields an empty object even when bit 27 is clear.
        val obj = try {
            config?.let {
                headSwitch.getIntValue(27, JSONObject(it.customHead), JSONObject())
            } ?: JSONObject()
        } catch (e: Exception) { JSONObject() }
        headJson.put("\$region_code", headSwitch.getIntValue(28, device.getRegionCode(), ""))
        headJson.put("\$app_version_code", headSwitch.getIntValue(29, device.getAppVersionCode().toString(), ""))
        // A cleared bit 30 reports track type 1 instead of the event's own type.
        headJson.put("\$track_type", headSwitch.getIntValue(30, eventData.track_type, 1))
        headJson.put("\$event_access", headSwitch.getIntValue(31, eventData.event_access, ""))
        headJson.put("\$custom_head", obj)

        val bodyJson = TrackBean.toJson(eventData)

        allJson.put("head", headJson)
        allJson.put("body", bodyJson)
        return allJson
    }

    /**
     * Mutates and returns the same object. A null json is passed through unchanged, and no value
     * is read in that case. Bits used: 3 ouid, 4 duid, 15 network type, 20 post time (0 when
     * clear).
     */
    @Throws(JSONException::class)
    fun appendSecondaryFields(json: JSONObject?, postTime: Long, switchFlags: Long): JSONObject? {
        json?.put("\$ouid", switchFlags.getIntValue(3, DeviceInfo.getOuid(), ""))
        json?.put("\$duid", switchFlags.getIntValue(4, DeviceInfo.getDuid(), ""))
        json?.put("\$access", switchFlags.getIntValue(15, NetworkUtil.getNetworkType(AppRuntime.getContext()), ""))
        json?.put("\$post_time", switchFlags.getIntValue(20, postTime, 0L))
        return json
    }

    /**
     * Walks from the object's class up through each superclass, stopping before Any. Each field
     * marked JsonFieldAlias is written under its alias, or under its own name when the alias is
     * empty. Subclass fields are written first, so a superclass field with the same key overwrites
     * them. A null field value removes the key, as org.json's put does.
     */
    fun injectAnnotatedFields(obj: Any?, targetJson: JSONObject) {
        if (obj == null) return
        var clazz: Class<*> = obj.javaClass
        do {
            for (field in clazz.declaredFields) {
                val aliasAnn = field.getAnnotation(JsonFieldAlias::class.java)
                if (aliasAnn != null) {
                    val name = if (aliasAnn.value.isEmpty()) field.name else aliasAnn.value
                    field.isAccessible = true
                    targetJson.put(name, field.get(obj))
                }
            }
            clazz = clazz.superclass as Class<*>
        } while (clazz != Any::class.java)
    }

    /**
     * All keys use null as the disabled value, so only enabled fields appear. The object is filled
     * inside the loadConfig callback; if that callback has not run by the return, the result is
     * empty. Bit layout here is 0..28 and differs from buildEventJson's, e.g. $duid is bit 3 here
     * but bit 4 there.
     */
    fun buildConfigJson(appId: Long, switchFlags: Long): JSONObject {
        val json = JSONObject()
        AppConfigCache.loadConfig(appId) { config ->
            var time = 0L
            // time stays 0 unless TimeProvider invokes this callback before $post_time is written
            // below.
            TimeProvider.getTime { aLong, any -> time = aLong }
            val runtime = AppRuntime
            val item = runtime.getContext()
            val device = DeviceInfo
            json.put("\$client_id",
                switchFlags.getIntValue(0, device.getClientId(), null))
            json.put("\$client_type",
                switchFlags.getIntValue(
                    1,
                    device.getClientType(),
                    null
                )
            )
            json.put("\$custom_client_id",
                switchFlags.getIntValue(
                    2,
                    IdentityStore.getInstance(appId).getCustomClientId(),
                    null
                )
            )
            json.put("\$duid", switchFlags.getIntValue(3, device.getDuid(), null))
            json.put("\$brand", switchFlags.getIntValue(4, device.getBrand(), null))
            json.put("\$model", switchFlags.getIntValue(5, device.getModel(), null))
            json.put("\$platform", switchFlags.getIntValue(6, device.getPlatform(), null))
            json.put("\$os_version", switchFlags.getIntValue(7, device.getOsVersion(), null))
            json.put("\$rom_version", switchFlags.getIntValue(8, device.getRomVersion(), null))
            json.put("\$android_version", switchFlags.getIntValue(9, device.getAndroidVersion(), null))
            json.put("\$sdk_version", switchFlags.getIntValue(10, BaseUploadRequest.SDK_INT, null))
            json.put("\$app_id", switchFlags.getIntValue(11, appId.toString(), null))
            json.put("\$post_time", switchFlags.getIntValue(12, time, null))
            json.put("\$app_package", switchFlags.getIntValue(13, item.getPackageName(), null))
            json.put("\$app_version", switchFlags.getIntValue(14, device.getAppVersion(), null))
            json.put("\$region_code", switchFlags.getIntValue(15, device.getRegionCode(), null))
            json.put("\$ouid", switchFlags.getIntValue(16, device.getOuid(), null))
            json.put(
                "\$sdk_package_name",
                switchFlags.getIntValue(
                    17,
                    runtime.getSdkPackageName(),
                    null
                )
            )
            json.put("\$channel", switchFlags.getIntValue(18, config?.channel, null))
            json.put("\$carrier", switchFlags.getIntValue(19, device.getCarrier(item), null))
            json.put("\$access", switchFlags.getIntValue(20, NetworkUtil.getNetworkType(item), null))
            json.put("\$region", switchFlags.getIntValue(21, runtime.getRegion(), null))
            json.put("\$region_mark", switchFlags.getIntValue(22, device.getRegionMark(), null))
            json.put("\$multi_user_id", switchFlags.getIntValue(23, device.getMultiUserId(), null))
            json.put("\$app_uuid", switchFlags.getIntValue(24, device.getAppUuid(), null))
            json.put("\$app_name", switchFlags.getIntValue(25, device.getAppName(), null))

            val userId = IdentityStore.getInstance(appId).getUserId()
            json.put("\$user_id", switchFlags.getIntValue(26, userId, null))
            val cloudConfigProductVersion = AppConfigCache.getEntry(appId).getRemoteConfig().productVersion?.second ?: 0
            json.put("\$cloud_config_product_version", switchFlags.getIntValue(27, cloudConfigProductVersion, null))
            json.put("\$app_version_code", switchFlags.getIntValue(28, device.getAppVersionCode().toString(), null))
        }
        return json
    }
}
