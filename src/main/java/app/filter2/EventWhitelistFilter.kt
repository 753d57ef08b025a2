/*
 * Applies per-appId remote event rules, keyed "group_id", to decide which tracked events may be
 * uploaded and how. filterByRule reads the eventRules map from IdentityStore and passes it to
 * filterEventInternal2. filterEventInternal2 removes beans that have no rule from the caller's
 * list, copies the rule's settings onto beans whose track type is enabled, and collects those
 * beans into a new list that it returns. Beans with a rule but a disabled track type stay in the
 * caller's list yet are left out of the result. isRealtimeEvent uses the same rule map to tell
 * whether one event uses the REALTIME upload mode.
 */
package app.filter2

import app.device.util.LogManager
import app.device.util.TrackTypeConfig
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import track.IdentityStore
import track2.NetworkType
import track2.UploadMode

object EventWhitelistFilter {


    /**
     * Returns false for an empty group or id, a null or empty rule map, or an event with no rule.
     * Otherwise it returns true only when the rule's uploadType equals UploadMode.REALTIME.code.
     */
    fun isRealtimeEvent(appId: Long, eventGroup: String, eventId: String): Boolean {
        return if (eventGroup.isEmpty() || eventId.isEmpty()) {
            false
        } else {
            val filterMap =
                IdentityStore.Companion.getInstance(appId).getRemoteConfig()
                    .eventRules
            if (filterMap.isNullOrEmpty()) {
                false
            } else {
                // Same key format as the filters, e.g. group "g" and id "7" look up "g_7".
                val eventRuleEntity = filterMap["${eventGroup}_$eventId"]
                eventRuleEntity != null && eventRuleEntity.uploadType == UploadMode.REALTIME.code
            }
        }
    }

    /**
     * Both lists matter to the caller: the result holds the accepted beans, and beans without a
     * rule are also removed from trackBeanList itself.
     */
    fun filterByRule(trackBeanList: MutableList<TrackBean>, appId: Long): MutableList<TrackBean>? {
        LogManager.getLogger().debug(
            "DataFilterList",
            "appId=[$appId] EventFilter: filter event rule start"
        )
            val eventRuleMap =
                IdentityStore.Companion.getInstance(appId).getRemoteConfig()
                    .eventRules
            return filterEventInternal2(appId, trackBeanList, eventRuleMap)

    }

    fun filterEventInternal2(
        appId: Long,
        trackBeanList: MutableList<TrackBean>?,
        filterMap: Map<String, EventRuleEntity>
    ): MutableList<TrackBean>? {
        // A null list comes back as null.
        if (trackBeanList == null) {
            return trackBeanList
        }

        // An empty rule map returns the input unchanged, with no rule settings copied onto any
        // bean.
        if (filterMap.isEmpty()) {
            return trackBeanList
        }
        val trackJsonArray = ArrayList<TrackBean>()
        // checkTrackType runs before the enabled track types are decoded from the binary value
        // held by TrackTypeHelper.
        TrackTypeConfig.checkTrackType()
        val trackTypeConfig = TrackTypeConfig.TrackTypeHelper
        val trackTypeList = trackTypeConfig.parseTrackTypeList(trackTypeConfig.getTrackTypeBinary())
        // With no track type enabled, every event is rejected and an empty new list is returned
        // without touching the input list.
        if (trackTypeList.isEmpty()) {
            LogManager.getLogger().debug(
                "DataFilterList",
                "appId=[$appId] EventFilter: filterEventInternal() trackTypeList is empty"
            )
            LogManager.getLogger().info(
                "TrackRecord",
                "appId=[$appId], result=[success:false, msg:\"event is disabled by setTrackTypeEnable\"], data=[${trackBeanList[0]}]"
            )
            return trackJsonArray
        }
        // The list is locked while it is iterated and edited.
        synchronized(trackBeanList) {
            val iterator = trackBeanList.iterator()
            while (iterator.hasNext()) {
                val finalTrackBean = iterator.next()
                val eventGroup = finalTrackBean.event_group
                val eventId = finalTrackBean.event_id
                val eventRuleEntity = filterMap["${eventGroup}_$eventId"]
                // eventRuleMap 为 null，说明不在 EventRule 的白名单范围内，便不需要再继续判断
                if (eventRuleEntity == null) {
                    LogManager.getLogger().debug(
                        "DataFilterList",
                        "appId=[$appId] EventFilter: EventRule is open, [" +
                                "eventGroup=${finalTrackBean.event_group}]_[" +
                                "eventId=${finalTrackBean.event_id}] is not in the EventRule range,can't upload"
                    )
                    LogManager.getLogger().info(
                        "TrackRecord",
                        "appId=[$appId], result=[success:false, msg:\"event is not on the whitelist\"], data=[$finalTrackBean]"
                    )
                    // Beans without a rule are removed from the caller's list, not just skipped.
                    iterator.remove()
                    // Once the list is empty, the input list itself is returned. No bean can have
                    // been accepted by then, because accepted beans stay in the input list.
                    if (trackBeanList.isEmpty()) {
                        return trackBeanList
                    }
                    continue
                }
                // 由 TrackTypeEnable 来决定是否要过滤
                if (trackTypeList.contains(
                        eventRuleEntity?.trackType
                    )
                ) {
                    // eventRuleEntity is non-null here, so each of these copies always runs,
                    // overwriting head_switch, track_type, upload_type and data_type with the
                    // rule's values.
                    if (eventRuleEntity != null) {
                        finalTrackBean.head_switch = eventRuleEntity.headSwitch
                    }
                    if (eventRuleEntity != null) {
                        finalTrackBean.track_type = eventRuleEntity.trackType
                    }

                    if (eventRuleEntity != null) {
                        finalTrackBean.upload_type = eventRuleEntity.uploadType
                    }
                    if (eventRuleEntity != null) {
                        finalTrackBean.data_type = eventRuleEntity.dataType
                    }
                    if (eventRuleEntity != null) {
                        // Only non-realtime beans get a network type; realtime beans keep whatever
                        // event_net_type they already had.
                        if (eventRuleEntity.uploadType != UploadMode.REALTIME.code) {
                            val acceptNetType = eventRuleEntity.acceptNetType
                            // Only the exact string "WIFI" restricts upload to Wi-Fi; any other
                            // value, including null, allows all networks.
                            if (acceptNetType == "WIFI") {
                                finalTrackBean.event_net_type = NetworkType.NET_TYPE_WIFI
                            } else {
                                finalTrackBean.event_net_type = NetworkType.NET_TYPE_ALL_NET
                            }
                        }
                    }
                    // Accepted beans are collected into the new list while also remaining in the
                    // input list.
                    trackJsonArray.add(finalTrackBean)
                    LogManager.getLogger().debug(
                        "DataFilterList",
                        "appId=[$appId] EventFilter: filterEventInternal, eventGroup=[" +
                                "${finalTrackBean.event_group}], eventId=[" +
                                "${finalTrackBean.event_id}], eventNetType=[" +
                                "${finalTrackBean.event_net_type}], trackType=[" +
                                "${finalTrackBean.track_type}]"
                    )
                } else {
                    // A bean whose track type is disabled is neither removed from the input list
                    // nor added to the result.
                    LogManager.getLogger().debug(
                        "DataFilterList",
                        "appId=[$appId] EventFilter: filterEventInternal, eventGroup=[" +
                                "${finalTrackBean.event_group}], eventId=[" +
                                "${finalTrackBean.event_id}], eventNetType=[" +
                                "${finalTrackBean.event_net_type}], trackType=[" +
                                "${finalTrackBean.track_type}], but trackTypeList=" +
                                "$trackTypeList" +
                                " not contains trackType=[" +
                                "${eventRuleEntity?.trackType}]"
                    )
                    LogManager.getLogger().info(
                        "TrackRecord",
                        "appId=[$appId], result=[success:false, msg:\"event is disabled by setTrackTypeEnable\"], data=[$finalTrackBean]"
                    )
                }
            }
            LogManager.getLogger().debug(
                "DataFilterList",
                "appId=[$appId] EventFilter: filterEventInternal() filterList size : ${trackJsonArray.size}"
            )
            // Holds only beans that have a rule and an enabled track type.
            return trackJsonArray
        }

    }

}
