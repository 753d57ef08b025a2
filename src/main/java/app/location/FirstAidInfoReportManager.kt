/*
 * Sends the user's stored medical card to a server over the network or as a compact encrypted SMS,
 * and records the network outcome. A caller first stores the subscription id and emergency number
 * with setEmergencyInfo, then calls uploadMedicalData. That call asks WorkModeManager for a config
 * and, on a coroutine, picks the network path or the SMS path. The network path posts an encrypted
 * JSON body through a shared Volley queue. It falls back to SMS when the request cannot be built,
 * when there is no network or valid own mobile number, or when the server call fails. Both paths
 * read the same two fields at send time.
 */
package app.location

import alarmreport.ResultReportType
import android.text.TextUtils
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.oplus.sos.SOSHelperApp
import com.oplus.sos.eldetor.data.MedicalAidCard
import com.oplus.sos.eldetor.uitl.EldeTorPrefs
import com.oplus.sos.utils.AesEncryptUtils
import com.oplus.sos.utils.ArtificialCustomerAlarmHelper
import com.oplus.sos.utils.DeviceInfoProvider
import com.oplus.sos.utils.EciesUtil
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.NetUtil
import com.oplus.sos.utils.PhoneNumberHelper
import com.oplus.sos.utils.RsaEncryptor2
import com.oplus.sos.utils.SOSUtils
import com.oplus.sos.workmode.WorkConfig
import com.oplus.sos.workmode.WorkModeManager
import coroutine.AppScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import satellite.AppContextHolder
import sos.ui.EldeTorUtil
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

object FirstAidInfoReportManager {
    private val mContext = AppContextHolder.getContext()
    /**
     * Subscription used to look up the device's own number and to send the SMS; it stays -1 until
     * setEmergencyInfo is called.
     */
    private var mSubId: Int = -1
    /**
     * Number dialled for the emergency call; both paths split it into an area code and a local
     * part. It stays empty until setEmergencyInfo runs.
     */
    private var mEmergencyCallNumber: String = ""
    /**
     * One Volley queue serves the object's whole lifetime; each network report is added here, and
     * its listeners run when the queue delivers the result.
     */
    private val requestQueue = Volley.newRequestQueue(SOSHelperApp.getInstance())

    /**
     * Network-first branch: the request goes out only when a network is reported and the SIM's own
     * number passes the mobile check, because that number is sent as the card's mobile field.
     * Every other outcome ends in the SMS path.
     */
    private fun sendMedicalData() {
        val isNetworkAvailable = NetUtil(mContext).isNetworkAvailable()
        val mobNum = SOSUtils.getPhoneNumber(mContext, mSubId)
        val isValidMobNum = PhoneNumberHelper.isMobile(mobNum)
        LogUtil.logDebugTagged(
            "FunctionAlarmAssistanceFirstAidInfoReportManager",
            "uploadMedicalData isNetworkAvailable=$isNetworkAvailable, " +
                "subId=$mSubId, isVaildMobNum=$isValidMobNum"
        )
        if (isValidMobNum && isNetworkAvailable) {
            // Any exception while building, including the one rethrown from buildNetworkRequest,
            // becomes null, so the SMS fallback below still runs.
            val request = try {
                buildNetworkRequest(mobNum!!, mEmergencyCallNumber)
            } catch (e: Exception) {
                null
            }
            if (request != null) {
                requestQueue.add(request)
            } else {
                sendMedicalInfoFromSms(mSubId, mEmergencyCallNumber)
            }
        } else {
            sendMedicalInfoFromSms(mSubId, mEmergencyCallNumber)
        }
    }

    /**
     * Builds a POST whose body has two fields. The data field holds the card JSON encrypted with a
     * fresh AES key, and the aesKey field holds that AES key encrypted by EciesUtil under the
     * fixed key string. The listeners are attached here but run only when Volley delivers the
     * response.
     */
    private fun buildNetworkRequest(
        mobNum: String,
        emergencyCallNumber: String
    ): JsonObjectRequest {
        LogUtil.logInfo("FunctionAlarmAssistanceFirstAidInfoReportManager sendMedicalInfoFromNetwork")
        val requestBodyObject = JSONObject()
        val deviceAuid = DeviceInfoProvider.getAuid()
        try {
            val eldeTorPrefs = EldeTorPrefs()
            val eldeTorBean = eldeTorPrefs.getEldeTor()
            val strPhone = SOSUtils.getEmergencyNumberWithoutAreaCode(emergencyCallNumber)
            var areaCode = SOSUtils.getEmergencyNumberAreaCode(emergencyCallNumber)
            // A leading zero is dropped from the area code, so "010" becomes "10"; an empty area
            // code is left as it is.
            if (!(TextUtils.isEmpty(areaCode)) && areaCode[0] == '0') {
                areaCode = areaCode.substring(1)
            }
            val bloodType = eldeTorBean.bloodType
            val bloodTypeCode: String = EldeTorUtil.getBloodTypeValue(bloodType)
            val height: String = EldeTorUtil.limitTo255(eldeTorBean.height)
            val weight: String = EldeTorUtil.limitTo255(eldeTorBean.weight)
            // 实例化MedicalAidCard
            val medicalAidCard = MedicalAidCard().apply {
                name = eldeTorBean.name
                gender = eldeTorBean.sex
                // bloodType takes the base group from toBaseBloodType, while rhBloodType takes the
                // code from getBloodTypeValue; both come from the same stored string.
                this.bloodType = EldeTorUtil.toBaseBloodType(
                    eldeTorBean
                        .bloodType
                )
                rhBloodType = bloodTypeCode
                this.height = height
                this.weight = weight
                birthYear = eldeTorBean.birthDate
                organDonation = ""
                note = eldeTorBean.remarks
                medicalDetail = eldeTorBean.medicalcondition
                drugDetail = eldeTorBean.medication
                allergyDetail = eldeTorBean.allergies
                version = "1"
                channelNo = "3013"
                channelName = "Contoso"
                mobile = mobNum
                device = ""
                this.deviceAuid = deviceAuid
                emergencyNum = strPhone
                this.areaCode = areaCode
                // callMillisTime is the alarm start time kept by ArtificialCustomerAlarmHelper,
                // and sendMillisTime is the moment the card is built, both as millisecond strings.
                callMillisTime = ArtificialCustomerAlarmHelper.startTimeMillis.toString()
                sendMillisTime = System.currentTimeMillis().toString()
            }
            // Gson turns the card's fields into JSON, and only this JSON is encrypted, with an AES
            // key generated just for this request.
            val jsonString = Gson().toJson(medicalAidCard)
            val aesKey = AesEncryptUtils.generateAesKey()
            val encryptedData = AesEncryptUtils.encrypt(aesKey, jsonString)
            val key = EciesUtil.encrypt(
                aesKey!!,
                "COOD6qEEEtwBCs8BCj10eXBlLmdvb2dsZWFwaXMuY29tL2dvb2dsZS5jcnlwdG8udGluay5FY2llc0FlYWRIa2RmUHVibGljS2V5EosBEkQKBAgCEAMSOhI4CjB0eXBlLmdvb2dsZWFwaXMuY29tL2dvb2dsZS5jcnlwdG8udGluay5BZXNHY21LZXkSAhAQGAEYARogAK9S6tacJS1XJiOsVuPaUld6u/lQgEVKMFDi6I5JsEgiIQCQIG4pYWAajL7B8Y1WZd9d0x8nFy99OwWmpfsK7wFIgxgDEAEY44PqoQQgAQ=="
            )
            requestBodyObject.put("data", encryptedData)
            requestBodyObject.put("aesKey", key)
        } catch (e: Exception) {
            LogUtil.logError("FunctionAlarmAssistanceFirstAidInfoReportManager , sendMedicalInfoFromNetwork : $e")
            // Rethrown after logging so that sendMedicalData sees the failure and switches to SMS
            // instead of posting an empty body.
            throw e
        }
        LogUtil.logDebug(
            "FunctionAlarmAssistanceFirstAidInfoReportManager sendMedicalInfoFromNetwork, " +
                "begins to send medicalInfo via network."
        )
        // On success the outcome is stored under "medical" and reported, and the floating window
        // is stopped; no SMS is sent.
        val volleyRequestListener =
            Response.Listener<JSONObject> { response: JSONObject ->
                LogUtil.logDebug(
                    "FunctionAlarmAssistanceFirstAidInfoReportManager,send medicalInfo via network success."
                )
                val resultCode = ResultReportType.RESULT_REPORT_MEDICAL_INFO_NET_SUCCESS
                ArtificialCustomerAlarmHelper.putReportResult("medical", resultCode)
                ArtificialCustomerAlarmHelper.reportStatus(resultCode)
                EldeTorUtil.stopFloatWindow()
            }
        // On any Volley error the failure is recorded the same way and the card is re-sent by SMS.
        // This uses mSubId and mEmergencyCallNumber as they are when the error arrives.
        val volleyErrorListener =
            Response.ErrorListener { error: VolleyError ->
                LogUtil.logDebug(
                    "FunctionAlarmAssistanceFirstAidInfoReportManager send medicalInfo via network " +
                        "failed.$error"
                )
                val resultCode = ResultReportType.RESULT_REPORT_MEDICAL_INFO_NET_FAIL
                ArtificialCustomerAlarmHelper.putReportResult("medical", resultCode)
                ArtificialCustomerAlarmHelper.reportStatus(resultCode)
                sendMedicalInfoFromSms(mSubId, mEmergencyCallNumber)
            }
        return JsonObjectRequest(
            Request.Method.POST,
            EldeTorUtil.uploadUrl,
            requestBodyObject,
            volleyRequestListener,
            volleyErrorListener
        )
    }

    /**
     * Packs the medical card into a fixed binary layout, RSA-encrypts it, adds a 3-byte header and
     * passes the result to SmsDataSender with send type 2. Any failure along the way, such as a
     * non-numeric phone or birth year or a buffer overflow, is caught and only logged, so nothing
     * is sent.
     */
    private fun sendMedicalInfoFromSms(subId: Int, emergencyCallNumber: String) {
        LogUtil.logInfoTagged(
            "FunctionAlarmAssistanceFirstAidInfoReportManager",
            "sendMedicalInfoFromSms subId:$subId"
        )
        try {
            //短信头
            val msgHeader = ByteBuffer.allocate(3)
            // The header bytes are written in the clear and are not part of the encrypted body.
            msgHeader.put(1)
            msgHeader.put(13)
            msgHeader.put(1)
            val header = msgHeader.array()

            //消息体
            val eldeTorPrefs = EldeTorPrefs()
            val eldeTorBean = eldeTorPrefs.getEldeTor()
            // Body layout in order: 2-byte local number, 2-byte area code, 8-byte time word, AUID
            // bytes in UTF-8, then 1 byte of sex and blood codes. Next come 1 byte each for height
            // and weight, a 4-byte birth year, a zero byte, a name length byte and up to 10 name
            // bytes. That totals 21 bytes plus the AUID and name, and the unused tail stays zero.
            val buffer = ByteBuffer.allocate(117)
            val phone = SOSUtils.getEmergencyNumberWithoutAreaCode(emergencyCallNumber)
            // toShort throws for a number that is not all digits or that exceeds 32767, and the
            // catch below then drops the whole SMS.
            buffer.putShort(phone.toShort())
            var areaCodeStr = SOSUtils.getEmergencyNumberAreaCode(emergencyCallNumber)
            var areaCode: Short = 0
            // An empty area code is sent as 0; otherwise a leading zero is dropped, so "0755" is
            // sent as 755.
            if (!(TextUtils.isEmpty(areaCodeStr))) {
                if (areaCodeStr[0] == '0') {
                    areaCodeStr = areaCodeStr.substring(1)
                }
                areaCode = areaCodeStr.toShort()
            }
            LogUtil.logDebug(
                "FunctionAlarmAssistanceFirstAidInfoReportManager areaCode = $areaCode"
            )
            buffer.putShort(areaCode)
            val startTimeMillis = ArtificialCustomerAlarmHelper.startTimeMillis
            // The start time in seconds is shifted into the high bits and the elapsed seconds fill
            // the low 14 bits. For example, a start of 1,000,000 ms with 30 s elapsed gives (1000
            // shl 14) or 30 = 16,384,030. Elapsed values up to 16383 stay clear of the start bits.
            buffer.putLong(
                ((startTimeMillis / 1000) shl 14) or
                    ((System.currentTimeMillis() - startTimeMillis) / 1000)
            )
            val deviceAuid = DeviceInfoProvider.getAuid()
            buffer.put(deviceAuid.toByteArray(Charsets.UTF_8))
            val sexValue = EldeTorUtil.getSexCode(
                mContext,
                eldeTorBean.sex
            )
            val rhBloodTypeValue = EldeTorUtil.getRhCode(
                eldeTorBean.bloodType
            )
            val bloodTypeValue = EldeTorUtil.getBloodGroupCode(
                mContext, eldeTorBean.bloodType
            )
            // Sex is shifted to bit 5, the Rh code to bit 3, and the blood group stays in the low
            // bits. For example, sex 1, Rh 1 and group 2 give 32 + 8 + 2 = 42, stored as one byte.
            val sexAndBloodGroup = (sexValue shl 5) or (rhBloodTypeValue shl 3) or bloodTypeValue
            buffer.put(sexAndBloodGroup.toByte())
            val height = EldeTorUtil.getIntLength(eldeTorBean.height)
            val weight = EldeTorUtil.getIntLength(eldeTorBean.weight)
            // An empty birth date becomes 0; any other value must parse as an integer, or the
            // catch drops the SMS.
            val birthYear = if ((eldeTorBean.birthDate.isNotEmpty())) {
                eldeTorBean.birthDate.toInt()
            } else {
                0
            }
            // toByte keeps only the low 8 bits, so a height of 300 is stored as 44.
            buffer.put(height.toByte())
            buffer.put(weight.toByte())
            buffer.putInt(birthYear)
            buffer.put(0.toByte())
            // The name is cut to its first 5 chars and encoded as UTF-16BE at 2 bytes per BMP
            // char, so "Alexander" becomes "Alexa" in 10 bytes.
            val name = eldeTorBean.name.substring(
                0, 5.coerceAtMost(eldeTorBean.name.length)
            )
            val nameBytesBigEndian = name.toByteArray(StandardCharsets.UTF_16BE)
            // If the encoding exceeds 10 bytes, as with characters that need surrogate pairs, only
            // a zero length byte is written and the name is left out.
            if (nameBytesBigEndian.size > 10) {
                buffer.put(0.toByte())
            } else {
                buffer.put(nameBytesBigEndian.size.toByte())
                buffer.put(nameBytesBigEndian)
            }
            // array() returns all 117 bytes, trailing zeros included, and that whole array is
            // encrypted.
            val content = buffer.array()
            val encryptMsgData = RsaEncryptor2.encryptWithPublicKey(
                content, EldeTorUtil.publicKey
            )
            //消息组包
            val newBuffer = ByteBuffer.allocate(131)
            // The 131-byte packet holds the 3-byte header followed by the ciphertext, which leaves
            // 128 bytes for it. A longer ciphertext overflows and is caught below.
            newBuffer.put(header)
            newBuffer.put(encryptMsgData)
            val smsData = newBuffer.array()
            // The SMS destination comes from EldeTorUtil, not from the emergency number, which
            // travels only inside the body.
            val phoneNumber = EldeTorUtil.getSmsNumber(mContext)
            LogUtil.logInfo(
                "FunctionAlarmAssistanceFirstAidInfoReportManager  begins to send medicalInfo via sms."
            )

            // 短信
            SmsDataSender.sendSmsData(
                smsData,
                subId,
                2,
                phoneNumber
            )
        } catch (e: Exception) {
            LogUtil.logError("FunctionAlarmAssistanceFirstAidInfoReportManager sendMedicalInfoFromSms : e = $e")
        }
    }

    private fun onWorkModeReady(workConfig: WorkConfig?) {
        // Without a config neither path runs and nothing is reported.
        if (workConfig == null) return
        // Sending is launched on AppScope rather than run inside the callback.
        AppScope.launch {
            // When isReportByNetworkFirst is true, the network path runs with SMS as fallback;
            // otherwise the card goes straight to SMS.
            if (workConfig.isReportByNetworkFirst) {
                sendMedicalData()
            } else {
                sendMedicalInfoFromSms(mSubId, mEmergencyCallNumber)
            }
        }
    }

    /**
     * Must be called before uploadMedicalData, because the values are read later on the coroutine
     * and again by the network error listener.
     */
    fun setEmergencyInfo(subId: Int, emergencyCallNumber: String) {
        this.mSubId = subId
        this.mEmergencyCallNumber = emergencyCallNumber
    }

    /**
     * The lock covers only the registration of onWorkModeReady. The sending runs later on
     * AppScope, so repeated calls are not serialised with their sends.
     */
    @Synchronized
    fun uploadMedicalData() {
        LogUtil.logDebugTagged(
            "FunctionAlarmAssistanceFirstAidInfoReportManager",
            "uploadMedicalData"
        )
        WorkModeManager.getWorkConfigAsync(
            "FunctionAlarmAssistanceFirstAidInfoReportManager",
            this::onWorkModeReady
        )
    }
}
