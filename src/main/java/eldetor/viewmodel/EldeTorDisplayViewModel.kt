/*
 * Turns repository first-aid data into values for the display screen. The aid info LiveData is
 * mapped through toDisplayBean, so blood type, height and weight reach observers as formatted
 * text, with "-" for unset or unformattable values. Two loads start at construction: the base
 * class loads aid info on IO, and then this class launches loadEyeVisible on the main dispatcher.
 * dataReady exposes the repository's eye-visible LiveData and setFlag writes it back.
 * getSummaryText combines the stored sex with an age computed from the stored birth date into one
 * line of list text.
 */
package eldetor.viewmodel

import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.oplus.sos.eldetor.data.EldeTorBean
import com.oplus.sos.utils.LogUtil
import firstaid.FirstAidRepository
import kotlinx.coroutines.launch
import satellite.ArrayRes
import satellite.StringRes
import sos.ui.EldeTorUtil
import java.util.Calendar

/**
 * 急救信息展示页 ViewModel
 *
 * 主要职责：
 * - 提供格式化后的急救信息（血型、身高、体重）
 * - 生成用于列表展示的概要文本（年龄/性别）
 * - 提供展示用的血型背景与遮罩开关
 *
 * 设计说明：
 * - 该 ViewModel 继承自 EldeTorBaseViewModel，
 *   复用底层的急救信息数据访问能力，只扩展展示相关的业务逻辑。
 * - 对外暴露的 `EldeTorBean` 均经过 toDisplayBean() 格式化。
 */
open class EldeTorDisplayViewModel(
    private val repository: FirstAidRepository = FirstAidRepository.getInstance()
) : EldeTorBaseViewModel() {
    companion object {
        private const val TAG = "EldeTorDisplayViewModel"
        /**
         * isInvalid matches these by exact, case-sensitive comparison, so for example "Unknown" is
         * not treated as unset and is formatted normally.
         */
        private val invalidValues: ArrayList<String> = arrayListOf("unknown", "secrecy", "not_set", "")
    }

    private fun getLoadingState() = repository.getHasNameLive()

    /** 判断原始值是否需要特殊处理（空或 unknown/secrecy/not_set） */
    private fun isInvalid(raw: String): Boolean =
        raw in invalidValues

    /**
     * Puts the raw value into the format string of resId; an invalid raw value, or a template
     * whose conversion rejects a string, yields "-" instead of throwing.
     */
    private fun formatField(resId: Int, raw: String): String {
        if (isInvalid(raw)) return "-"
        
        return try {
            String.format(getString(resId), raw)
        } catch (e: Exception) {
            LogUtil.logErrorTagged(TAG, "String format error + $e")
            "-"
        }
    }

    /**
     * 将存储层的 Bean 转换为展示层的 Bean
     *
     * 格式化内容：
     * - 血型：转换为显示文本
     * - 身高、体重：按对应字符串资源格式化
     */
    private fun toDisplayBean(bean: EldeTorBean): EldeTorBean {
        // The formatted fields are assigned on the bean built by EldeTorBean(bean), not on the
        // incoming bean passed by the LiveData map.
        val displayBean = EldeTorBean(bean)
        displayBean.bloodType = formatBloodType(bean.bloodType)
        displayBean.height = formatField(StringRes.HEIGHT_FORMAT, bean.height)
        displayBean.weight = formatField(StringRes.WEIGHT_FORMAT, bean.weight)
        return displayBean
    }

    /**
     * This is a separate private method, not an override of the base loadData, so both run and the
     * base one starts first.
     */
    private fun loadData() {
        // Runs on viewModelScope's default main dispatcher, unlike the base class load, which uses
        // Dispatchers.IO.
        viewModelScope.launch {
            LogUtil.logDebugTagged(TAG, "loadData")
            repository.loadEyeVisible()
        }
    }

    private fun getAgeText(): String {
        // getSummaryText treats an empty result or "-1" from here as no age.
        val birthDateString = repository.getPrefValue("pref_first_aid_info_year_of_birth")
        return calculateAge(birthDateString)
    }

    /**
     * Because it is lazy, the map is attached on first access only, and every observer shares the
     * same transformed LiveData.
     */
    @get:JvmName("displayBean") private val displayBean: LiveData<EldeTorBean> by lazy { createBeanLiveData() }

    /**
     * map calls toDisplayBean again for each bean the repository LiveData emits, on the main
     * thread as LiveData transformations do.
     */
    private fun createBeanLiveData(): LiveData<EldeTorBean> {
        return repository.getAidInfoLive()
            .map { bean -> toDisplayBean(bean) }
    }

    /**
     * Read eagerly during construction, after the base init block but before this class's init
     * block.
     */
    val dataReady: LiveData<Boolean> = repository.getEyeVisible()
    @get:JvmName("loadingFlag") private val loadingFlag: LiveData<Boolean> by lazy { getLoadingState() }

    init {
        loadData()
    }

    /**
     * 格式化血型值
     *
     * 无效值返回 "-"；否则根据血型值所在的数组选择对应的选项数组，映射为显示文本。
     *
     * @param bloodType 血型字符串
     * @return 格式化后的显示文本
     */
    private fun formatBloodType(bloodType: String): String {
        if (isInvalid(bloodType)) return "-"

        // 检查值是否在带 Rh 的血型数组中，并据此确定字符串数组资源
        val isRh = getOptionsArray(ArrayRes.SAT_FIRSTAID_BLOOD_TYPE_VALUES_WITH_RH).contains(bloodType)
        // The values and options resources are switched together so the two arrays passed below
        // stay parallel.
        val prefValuesRes = if (isRh) ArrayRes.SAT_FIRSTAID_BLOOD_TYPE_VALUES_WITH_RH else ArrayRes.SAT_FIRSTAID_BLOOD_TYPE_VALUES_ABO
        val prefOptionsRes = if (isRh) ArrayRes.SAT_FIRSTAID_BLOOD_TYPE_OPTIONS_WITH_RH else ArrayRes.SAT_FIRSTAID_BLOOD_TYPE_OPTIONS_ABO

        // Unlike formatPrefValue, no defaultIndex is passed here.
        return EldeTorUtil.getStringFromArray(
            bloodType,
            getOptionsArray(prefOptionsRes),
            getOptionsArray(prefValuesRes)
        )
    }

    fun getBloodTypeBackground(): GradientDrawable? {
        return repository.getBackground()
    }

    /**
     * 返回用于遮罩展示的文本。masked=true 返回 "***"，否则返回真实值。
     */
    fun getMaskedText(masked: Boolean): String? {
        // When not masked, the text comes from repository.getName() and may be null, hence the
        // nullable return.
        return if (masked) "***" else repository.getName()
    }

    fun getDisplayBean(): LiveData<EldeTorBean> {
        return displayBean
    }

    fun getLoadingFlag(): LiveData<Boolean> {
        return loadingFlag
    }

    fun setFlag(flag: Boolean) {
        repository.setEyeVisible(flag)
    }

    /**
     * 计算年龄
     *
     * @param birthDate 生日字符串（格式：yyyyMMdd 或 yyyy）
     * @return 年龄字符串，如 "35"；输入为空返回 ""，出生年份晚于当前年份返回 "-1"
     */
    fun calculateAge(birthDate: String): String {
        if (TextUtils.isEmpty(birthDate)) return ""

        // Unparseable input becomes parseBirthDate's fallback date, so it yields an age instead of
        // an error.
        val birthData = parseBirthDate(birthDate)
        val today = Calendar.getInstance()
        var age = today[Calendar.YEAR] - birthData.year
        // Calendar.MONTH is zero-based, hence the +1 to compare it with the 1-based month from
        // parseBirthDate.
        val monthDiff = today[Calendar.MONTH] + 1 - birthData.month
        val dayDiff = today[Calendar.DAY_OF_MONTH] - birthData.day

        // 当今天的日期小于生日的月份-日期时，年龄-1
        if (age >= 0) {
            // Example: year difference 34, today month 3 day 10, birth month 3 day 15; monthDiff
            // is 0 and dayDiff is -5, so age becomes 33.
            if (monthDiff < 0 || (monthDiff == 0 && dayDiff < 0)) {
                age--
            }
        } else {
            // 出生年份晚于当前年份时，设置为 -1
            age = -1
        }

        return age.toString()
    }

    /**
     * 生成概要文本（用于列表展示）
     *
     * 逻辑：
     * - 有年龄和性别：按性别和年龄的格式化字符串生成
     * - 只有性别：性别文本
     * - 只有年龄：按年龄的格式化字符串生成
     * - 都无：空字符串
     *
     * @return 概要文本
     */
    fun getSummaryText(): String {
        val age = getAgeText()
        // The stored sex value is mapped to display text first, and text equal to the
        // SEX_UNSPECIFIED string counts as no gender below.
        var gender = formatPrefValue(
            "pref_first_aid_info_sex",
            repository.getAidInfoBean().sex
        )

        val hasGender = !TextUtils.isEmpty(gender) && gender != getString(StringRes.SEX_UNSPECIFIED)
        // A future birth year comes back from calculateAge as "-1" and is excluded just like an
        // empty age.
        val hasAge = !TextUtils.isEmpty(age) && age != "-1"

        return when {
            hasGender && hasAge -> {
                val template = getString(StringRes.SEX_AND_AGE_FORMAT)
                // Gender is passed first and age second to the SEX_AND_AGE_FORMAT template.
                String.format(
                    template,
                    gender,
                    age
                )
            }

            hasGender && !hasAge -> {
                gender
            }

            !hasGender && hasAge -> {
                String.format(getString(StringRes.AGE_FORMAT), age)
            }

            else -> {
                ""
            }
        }
    }
}
