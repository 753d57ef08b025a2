/*
 * Takes an earthquake-warning push message and rejects a null message, and content that lacks a
 * type field or does not parse into EarthquakeInfoData with data or type set. An accepted message
 * starts an operation statistics flow, reports a read event, and sends a received statistic. The
 * raw JSON and the flow then go to EarthquakeWarningManager. The boolean result tells the caller
 * whether the message was taken.
 */
package earthquake.push

import com.oplus.earthquake.EarthquakeWarningManager
import com.oplus.earthquake.data.EarthquakeInfoData
import com.oplus.earthquake.utils.EQWarningUtils
import com.oplus.sos.utils.LogUtil
import earthquake.warning2.OperationStatistics
import push.PushAgent
import push.SptDataMessage

/**
 * 推送消息处理器
 * 负责处理接收到的推送消息，解析并触发预警或用户行为统计
 */
class PushMessageHandler {
    companion object {
        private const val TAG = "EQWaring_PushMessageService"
    }

    /**
     * 处理推送消息
     * @param sptDataMessage 推送消息对象
     * @return 是否处理成功
     */
    fun processMessage(sptDataMessage: SptDataMessage?): Boolean {
        if (sptDataMessage == null) {
            LogUtil.logErrorTagged(TAG, "processMessage, sptDataMessage is null")
            return false
        }

        val jsonData = sptDataMessage.content
        if (jsonData == null || !isValidContent(jsonData)) {
            LogUtil.logErrorTagged(TAG, "processMessage, content is invalid")
            return false
        }

        LogUtil.logInfoTagged(TAG, "processMessage start")
        // The flow is created before the warning manager's init because init receives it.
        val operationFlow = OperationStatistics.startPushFlow(sptDataMessage)
        // 上报推送信息
        reportPushRead(sptDataMessage)
        //发送用户侧统计数据,用户侧已收到地震预警
        EQWarningUtils.sendUserActionStatisticsReceived(jsonData)
        //初始化地震预警信息
        EarthquakeWarningManager.getInstance().init(jsonData, operationFlow)

        return true
    }

    /**
     * 上报推送阅读
     */
    private fun reportPushRead(sptDataMessage: SptDataMessage) {
        // Reports the "push_read_message" event with the whole message.
        PushAgent.instance.reportEvent("push_read_message", sptDataMessage)
    }

    /**
     * 检查消息内容是否有效
     * @param jsonData 消息内容JSON字符串
     * @return 是否有效
     */
    private fun isValidContent(jsonData: String): Boolean {
        // 检查是否包含type字段
        val type = EQWarningUtils.getJsonStringValue("type", jsonData)
        // A null or empty type marks the content as not an earthquake message.
        if (type.isNullOrEmpty()) {
            LogUtil.logInfoTagged(TAG, "sendUserActionStatistics,message is not earthquake,return")
            return false
        }

        // 解析为EarthquakeInfoData对象
        val infoData = EQWarningUtils.changeGsonToBean(jsonData, EarthquakeInfoData::class.java)
        if (infoData == null || isEmptyInfo(infoData)) {
            LogUtil.logInfoTagged(TAG, "sendUserActionStatistics,infoData parsing from content is null,return")
            return false
        }

        return true
    }

    /**
     * 检查信息对象是否为空
     */
    private fun isEmptyInfo(infoData: EarthquakeInfoData): Boolean {
        // One non-null field is enough for the content to count as valid.
        return infoData.data == null && infoData.type == null
    }
}
