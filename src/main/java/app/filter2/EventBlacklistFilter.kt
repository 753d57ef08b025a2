/*
 * Drops tracked events that a remote blacklist rule matches, or instead strips listed keys from
 * their event_info JSON and keeps them. filterBlackEvents reads the per-appId eventBlackRules map
 * from IdentityStore and hands it to applyBlackList. applyBlackList locks the list, looks up each
 * bean's rule by its "group_id" key and asks isBlocked whether to remove the bean. isBlocked
 * chooses between removal and key stripping, and for stripping it calls removeOperationFields,
 * which rewrites event_info in place. The caller's list is edited and returned as the same
 * instance.
 */
package app.filter2

import android.text.TextUtils
import app.device.util.DeviceInfo
import app.device.util.LogManager
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import org.json.JSONException
import org.json.JSONObject
import track.IdentityStore

object EventBlacklistFilter {

    /**
     * Returns true only when the bean should be dropped. Whenever the rule's blackKey list is
     * non-empty, the listed keys are stripped and false is returned instead, so a key list turns
     * removal into redaction. With no operation blacklist the rule applies to every operation;
     * otherwise it applies only when the current operation is non-empty and found in
     * operationBlackList.
     */
    private fun isBlocked(
        appId: Long, eventBlackEntity: EventBlackEntity, operation: String,
        finalTrackBean: TrackBean
    ): Boolean {
        try {
            var removeKeyList = eventBlackEntity.blackKey
            removeKeyList = removeKeyList.trim()
            // A blank key list or the literal "[]" counts as no keys.
            val removeKeyListNotEmpty: Boolean = removeKeyList.isNotEmpty() && !TextUtils.equals(
                removeKeyList, "[]"
            )
            val operationBlackList = eventBlackEntity.operationBlackList
            if (operationBlackList == null || operationBlackList.isEmpty() || TextUtils.equals(
                    operationBlackList.trim(), "[]"
                )
            ) {
                if (removeKeyListNotEmpty) {
                    removeOperationFields(removeKeyList, finalTrackBean)
                    return false
                }
                return true
            }
            LogManager.getLogger().debug(
                "DataFilterBlackList",
                "appId=[$appId] EventFilter: is contains operation = [${operationBlackList.contains(operation)}]"
            )
            // contains is a substring test on the list string, so operation "op" also matches a
            // list "[op1,op2]".
            if (operation.isNotEmpty() && operationBlackList.contains(operation)) {
                if (removeKeyListNotEmpty) {
                    removeOperationFields(removeKeyList, finalTrackBean)
                    return false
                }
                return true
            }
            // An operation blacklist exists but does not name the current operation, or the
            // operation is empty, so the bean passes untouched.
            return false
        } catch (e: JSONException) {
            LogManager.getLogger().error(
                "DataFilterBlackList",
                "appId=[$appId] EventFilter: generate cacheEventRuleMap error=[${
                    LogManager.getStackTraceString(e)
                }]"
            )
            // On a JSONException the bean is kept.
            return false
        }
    }

    /**
     * Expects the non-empty, already trimmed key string from isBlocked, because it reads the first
     * and last characters directly.
     */
    private fun removeOperationFields(
        removeKeyList: String, finalTrackBean: TrackBean
    ) {
        var removeKeyList = removeKeyList
        if (TextUtils.equals("[", removeKeyList[0].toString()) && TextUtils.equals(
                "]", removeKeyList[removeKeyList.length - 1].toString()
            )
        ) {
            // Strips the brackets, e.g. "[a,b]" becomes "a,b"; a string without both brackets is
            // split as is.
            removeKeyList = removeKeyList.trim().substring(1, removeKeyList.length - 1)
        }
        if (removeKeyList.isNotEmpty()) {
            // Keys are split on "," without trimming, so "[a, b]" yields "a" and " b", and each
            // must match an event_info key exactly.
            val removeKeys = removeKeyList.split(",").toTypedArray()
            for (removeKey in removeKeys) {
                try {
                    // event_info is reparsed for every key, so each pass sees the removals written
                    // back by earlier passes. A missing key leaves the field untouched.
                    val eventInfo = JSONObject(finalTrackBean.event_info)
                    if (eventInfo.has(removeKey)) {
                        eventInfo.remove(removeKey)
                        val removeEventInfo = eventInfo.toString()
                        finalTrackBean.event_info = removeEventInfo
                    }
                } catch (e: Exception) {
                    // event_info is not valid JSON; it stays unchanged
                }
            }
        }
    }

    fun filterBlackEvents(trackBeanList: MutableList<TrackBean>, appId: Long): List<TrackBean> {
        LogManager.getLogger().debug(
            "DataFilterBlackList",
            "appId=[$appId] EventFilter: filter Black event rule start"
        )

        val blackEventRuleMap =
            IdentityStore.Companion.getInstance(appId).getRemoteConfig()
                .eventBlackRules
        applyBlackList(
            appId,
            trackBeanList,
            blackEventRuleMap
        )
        // This is the same list instance, with blocked beans removed and stripped beans edited in
        // place.
        return trackBeanList
    }

    /**
     * A null list is ignored. The list stays locked for the whole pass, and the current operation
     * is read once and shared by every bean.
     */
    fun applyBlackList(
        appId: Long, trackBeanList: MutableList<TrackBean>?, filterMap: Map<String, EventBlackEntity>
    ) {
        if (trackBeanList != null) {
            synchronized(trackBeanList) {
                val operation = DeviceInfo.Companion.getOperation()
                val iterator = trackBeanList.iterator()
                while (iterator.hasNext()) {
                    // 满足黑名单条件，不上报,更新字段
                    val finalTrackBean = iterator.next()
                    val eventGroup = finalTrackBean.event_group
                    val eventId = finalTrackBean.event_id
                    // Rules are keyed by group and id joined with "_", e.g. group "g" and id "5"
                    // give "g_5". Beans without a rule are left alone.
                    val eventRuleEntity = filterMap["${eventGroup}_$eventId"]

                    //不为null，需要对比黑名单
                    if (eventRuleEntity != null) {
                        //检查eventBlackEntity是否在黑名单
                        if (isBlocked(appId, eventRuleEntity, operation, finalTrackBean)) {
                            // Removal goes through the iterator so the ongoing iteration stays
                            // valid.
                            iterator.remove()
                            LogManager.getLogger().debug(
                                "DataFilterBlackList",
                                "appId=[$appId] EventFilter: blackList is open , [" +
                                        "eventType=${finalTrackBean.event_group}]_[" +
                                        "eventId=${finalTrackBean.event_id}] is in the whiteList range,can't upload"
                            )
                        }
                    }
                }
            }
        }
    }
}
