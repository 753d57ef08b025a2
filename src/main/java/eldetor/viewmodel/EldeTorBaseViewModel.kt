/*
 * Provides the shared base for the first-aid screen view models. Constructing it starts an IO
 * coroutine that asks the repository to load the aid info, and its other methods read string and
 * string-array resources through the same repository. formatPrefValue turns a stored preference
 * value into display text: it picks a display array and a stored-value array for the key, then
 * hands both to EldeTorUtil.getStringFromArray with a per-key default index. parseBirthDate turns
 * a compact birth date string into a BirthData and falls back to a fixed date on any failure.
 */
package eldetor.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.oplus.sos.utils.LogUtil
import firstaid.BirthDataBean as BirthData
import firstaid.FirstAidRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import satellite.ArrayRes
import sos.ui.EldeTorUtil

/**
 * 急救信息页面基础ViewModel
 *
 * 通过 FirstAidRepository 访问数据，供其他 EldeTor 相关 ViewModel 继承。
 *
 * 主要功能：
 * - 生日日期解析
 * - 偏好值格式化和映射
 * - 字符串及字符串数组资源获取
 * - 初始化时在 IO 线程加载急救信息
 */
open class EldeTorBaseViewModel(
    private val repository: FirstAidRepository = FirstAidRepository.getInstance()
) : ViewModel() {
    companion object {
        private const val TAG = "EldeTorBaseViewModel"
    }
    
    init {
        // Runs during construction, before any subclass property initializer or init block, and
        // returns at once because the load runs later on the IO dispatcher.
        loadData()
    }

    /**
     * 解析生日日期字符串为BirthData对象
     *
     * 支持格式：
     * - YYYYMMDD（8位）：如 "19900115"
     * - 其他长度：只取前4位年份，月和日补全为 01
     *
     * 异常处理：
     * - 解析失败时返回默认日期 1990-01-01
     * - 记录错误日志
     *
     * @param birthDate 生日日期字符串
     * @return BirthData 对象
     */
    fun parseBirthDate(birthDate: String): BirthData {
        // Examples: "19900115" yields 1990-01-15, and "199001" or "1990" yields 1990-01-01 because
        // month and day are read only at length 8; fewer than four characters or non-digits throw,
        // and that lands in the catch.
        return try {
            BirthData(
                year = birthDate.substring(0, 4).toInt(),
                month = if (birthDate.length == 8) birthDate.substring(4, 6).toInt() else 1,
                day = if (birthDate.length == 8) birthDate.substring(6, 8).toInt() else 1
            )
        } catch (e: Exception) {
            LogUtil.logErrorTagged(
                TAG,
                "birthDateStringToBean failed, set default Date, error message = $e"
            )
            // The same fallback date is used by buildBirthDate in the edit view model when a
            // picker value is missing.
            BirthData(year = 1990, month = 1, day = 1)
        }
    }

    /**
     * 获取字符串数组资源
     *
     * @param resId 资源ID
     * @return 字符串数组
     */
    fun getOptionsArray(resId: Int): Array<String> {
        return repository.getStringArray(resId)
    }

    /**
     * 格式化偏好值，将存储值映射为显示文本
     *
     * 处理PrefKey到ResId的映射，然后委托FirstAidInformationUtil进行格式化。
     * 支持的键：
     * - pref_first_aid_info_sex：性别
     * - pref_first_aid_info_blood_rh_type：Rh血型
     * - pref_first_aid_info_blood_type：ABO血型
     * 其他键使用资源ID 0。
     *
     * @param key PrefKey，如 "pref_first_aid_info_sex"
     * @param value 存储的值
     * @return 格式化后的显示文本
     */
    fun formatPrefValue(
        key: String,
        value: String
    ): String {
        // Each supported key selects a display options array and its parallel stored values array,
        // and an unrecognised key asks the repository for array resource 0 for both.
        val (stringArrayKey, optionKey) = when (key) {
            "pref_first_aid_info_sex" -> Pair(
                ArrayRes.SAT_FIRSTAID_SEX_SELECT_OPTIONS,
                ArrayRes.SAT_FIRSTAID_SEX_SELECT_VALUES
            )

            "pref_first_aid_info_blood_type" -> Pair(
                ArrayRes.SAT_FIRSTAID_BLOOD_TYPE_OPTIONS_ABO,
                ArrayRes.SAT_FIRSTAID_BLOOD_TYPE_VALUES_ABO
            )

            "pref_first_aid_info_blood_rh_type" -> Pair(
                ArrayRes.SAT_FIRSTAID_BLOOD_TYPE_OPTIONS_RH,
                ArrayRes.SAT_FIRSTAID_BLOOD_TYPE_VALUES_RH
            )

            else -> Pair(0, 0)
        }

        // The stored value, both arrays and the per-key default index (for example 5 for the ABO
        // key) all go to EldeTorUtil, which produces the text.
        return EldeTorUtil.getStringFromArray(
            index = value,
            strings = getOptionsArray(stringArrayKey),
            values = getOptionsArray(optionKey),
            defaultIndex = getPrefKeyIndex(key)
        )
    }

    fun getString(resId: Int): String {
        return repository.getString(resId)
    }

    /**
     * Gives 2 for the sex and Rh keys, 5 for the ABO key and 0 otherwise; formatPrefValue passes
     * this as defaultIndex.
     */
    private fun getPrefKeyIndex(prefKey: String): Int {
        return when (prefKey) {
            "pref_first_aid_info_sex" -> 2
            "pref_first_aid_info_blood_type" -> 5
            "pref_first_aid_info_blood_rh_type" -> 2
            else -> 0
        }
    }

    private fun loadData() {
        // Bound to viewModelScope, so the load is cancelled if the view model is cleared before
        // loadAidInfo returns.
        viewModelScope.launch(Dispatchers.IO) {
            repository.loadAidInfo()
        }
    }
}
