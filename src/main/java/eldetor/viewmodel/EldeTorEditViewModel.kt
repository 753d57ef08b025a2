/*
 * Holds the editing state for the first-aid edit screen. Sex, base blood type, Rh factor and birth
 * date are read from repository preferences at construction and then changed through their
 * setters. getPrefValue turns them back into storable form and recombines blood type with
 * EldeTorUtil.getSaveBloodTypeValue. Setting bloodType refreshes bloodTypeValid, which tells
 * observers whether the Rh choice applies. beanLiveData is built lazily from the repository bean
 * with its fields replaced by display text, saveDecryptEldeTor writes a bean on IO and then runs a
 * callback, and buildBirthDate and formatBirthDate convert between picker values, yyyyMMdd and
 * localized text.
 */
package eldetor.viewmodel

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.oplus.sos.eldetor.data.EldeTorBean
import com.oplus.sos.utils.LogUtil
import firstaid.FirstAidRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sos.ui.EldeTorUtil
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 急救信息编辑页 ViewModel
 *
 * - 加载解密后的急救信息并作为可编辑副本保存
 * - 提供性别、血型、出生日期的获取与设置方法
 * - 提供保存到持久存储的接口（saveDecryptEldeTor）
 *
 * 设计说明：
 * - 编辑页在本地维护一份可修改的 `EldeTorBean` 副本（beanCopy），
 *   原始 Bean（decryptedBean）保持不变。
 * - 血型分为两部分：基础血型和Rh因子，通过
 *   `rhBloodType` 和 `bloodType` 保存。
 * - 保存操作为异步（IO 线程）并通过回调通知调用方。
 */
class EldeTorEditViewModel(
    private val repository: FirstAidRepository = FirstAidRepository.getInstance()
) : EldeTorBaseViewModel() {
    companion object {
        private const val TAG = "EldeTorEditViewModel"
    }
    /**
     * Used only by the lazy beanCopy, so it runs on the first read of beanCopy, and that read also
     * forces decryptedBean if it has not loaded yet.
     */
    private fun copyBean(): EldeTorBean {
        return EldeTorBean(decryptedBean)
    }


    /**
     * Because it is lazy, getAidInfoBean is called on first access, unlike savedBean below, which
     * is read at construction.
     */
    @get:JvmName("decryptedBean") private val decryptedBean: EldeTorBean by lazy { repository.getAidInfoBean() }
    @get:JvmName("beanCopy") private val beanCopy: EldeTorBean by lazy { copyBean() }
    /**
     * Read at construction; loadSavedBean later overwrites its sex, blood type and birth date
     * fields in place with display text.
     */
    private val savedBean: EldeTorBean = repository.getAidInfoBean()
    private val originalBean: EldeTorBean = repository.getAidInfo()
    /**
     * Computed once at construction; TextUtils.isEmpty treats a null and an empty result from
     * getName() alike.
     */
    val isBirthDateEmpty = TextUtils.isEmpty(repository.getName())

    fun getOriginalBean(): EldeTorBean {
        return originalBean
    }

    /** 性别字符串 */
    var sex: String = repository.getPrefValue("pref_first_aid_info_sex")

    /** 基础血型字符串（如 "A"、"B"、"O"） */
    var bloodType: String = EldeTorUtil.toBaseBloodType(
        repository.getPrefValue("pref_first_aid_info_blood_type")
    )
        set(value) {
            field = value
            // Assigning MutableLiveData.value requires the main thread, so bloodType may only be
            // set from there.
            bloodTypeValid.value = EldeTorUtil.isNeedShowBloodTypeRhPref(bloodType)
        }

    /**
     * Property initializers assign backing fields directly, so the bloodType setter, which reads
     * this property, does not run before this property exists.
     */
    val bloodTypeValid: MutableLiveData<Boolean> = MutableLiveData(EldeTorUtil.isNeedShowBloodTypeRhPref(bloodType))

    /** Rh 因子字符串 */
    var rhBloodType: String = EldeTorUtil.toRhTypeValue(
        repository.getPrefValue("pref_first_aid_info_blood_type")
    )
    private val yearOfBirth: String = repository.getPrefValue("pref_first_aid_info_year_of_birth")

    /** 保存 / 设置生日字符串，格式 yyyyMMdd（如 "19900101"） */
    var birthDate: String = when {
        // A four-digit year is padded to month 01 day 01, for example "1985" becomes "19850101";
        // eight characters are kept, and any other length leaves birthDate empty.
        yearOfBirth.length == 4 -> "$yearOfBirth" + "0101"
        yearOfBirth.length == 8 -> yearOfBirth
        else -> ""
    }

    private var saveJob: Job? = null

    /**
     * 在 IO 线程保存急救信息，完成后执行回调
     *
     * 若已有保存任务在执行则忽略新请求。
     *
     * @param aidInfo 待保存的急救信息
     * @param callback 保存后的回调
     */
    fun saveDecryptEldeTor(aidInfo: EldeTorBean, callback: Runnable) {
        // While a previous save is still active, the new request and its callback are dropped, not
        // queued.
        saveJob?.takeIf { it.isActive }?.let { return }
        // 启动新的保存任务
        saveJob = viewModelScope.launch {
            // 异步保存（IO线程）
            withContext(Dispatchers.IO) {
                repository.saveDecryptAidInfo(aidInfo)
            }
            // 在IO线程完成后，回到主线程执行回调
            callback.run()
        }
    }

    fun setAutoSaveEnabled(enabled: Boolean) {
        repository.setHasAidInfo(enabled)
    }

    /**
     * Lazy: loadSavedBean runs only when getBeanLiveData is first called, using the sex and blood
     * type values current at that moment.
     */
    @get:JvmName("beanLiveData") private val beanLiveData: MutableLiveData<EldeTorBean> by lazy { createBeanLiveData() }

    /**
     * Exposes the repository's LiveData for the flag that setAutoSaveEnabled writes through
     * setHasAidInfo.
     */
    private val loadedFlag: LiveData<Boolean> = repository.getHasAidInfoLive()

    private fun createBeanLiveData(): MutableLiveData<EldeTorBean> {
        return MutableLiveData<EldeTorBean>(this.loadSavedBean())
    }

    private fun loadSavedBean(): EldeTorBean {
        // Each field is replaced with display text; bloodType here is the base type only, because
        // the Rh factor is formatted on its own.
        savedBean.sex = (formatPrefValue("pref_first_aid_info_sex", sex))
        savedBean.rhBloodType = (formatPrefValue("pref_first_aid_info_blood_rh_type", rhBloodType))
        savedBean.bloodType = (formatPrefValue("pref_first_aid_info_blood_type", bloodType))
        // An empty birth date is left as is; otherwise it is replaced by formatting this view
        // model's birthDate, not the bean's own value.
        if (!TextUtils.isEmpty(savedBean.birthDate)) {
            savedBean.birthDate = formatBirthDate()
        }
        return savedBean
    }

    fun getBeanLiveData(): MutableLiveData<EldeTorBean> {
        return beanLiveData
    }

    fun getDecryptedBean(): EldeTorBean {
        return decryptedBean
    }

    fun getBeanCopy(): EldeTorBean {
        return beanCopy
    }

    fun getPrefValue(key: String): String {
        // Maps editing state back to preference form, with the birth date as yyyyMMdd and blood
        // type recombined from base type and Rh factor; any other key gives "".
        return when (key) {
            "pref_first_aid_info_year_of_birth" -> birthDate
            "pref_first_aid_info_blood_type" -> EldeTorUtil.getSaveBloodTypeValue(bloodType, rhBloodType)
            "pref_first_aid_info_sex" -> sex
            else -> ""
        }
    }

    fun getLoadedFlag(): LiveData<Boolean> {
        return loadedFlag
    }

    /**
     * 格式化出生日期
     *
     * 将 "yyyyMMdd" 格式的日期字符串转换为本地化显示格式。
     *
     * @return 格式化后的日期字符串；无效日期返回空字符串
     */
    fun formatBirthDate(date: String = this.birthDate): String {
        val cal = Calendar.getInstance()
        return try {
            // 将 "yyyyMMdd" 格式解析并本地化显示
            val parsed = SimpleDateFormat("yyyyMMdd").parse(date)
            cal.time = parsed
            // getDateInstance uses the default locale's default date style, so the text differs
            // between devices.
            DateFormat.getDateInstance().format(cal.time)
        } catch (e: ParseException) {
            // 日期解析失败，记录错误并返回空字符串
            LogUtil.logErrorTagged(TAG, "getBirthDateAssagiment(), parse birthDate fail, $e")
            ""
        }
    }

    private fun padTwoDigits(value: Int): String {
        // Values 1 to 9 get a leading zero, while 0, negatives and values of 10 and up are
        // returned unchanged.
        return if (1 <= value && value < 10) "0$value" else value.toString()
    }

    fun buildBirthDate(year: Int?, month: Int?, day: Int?): String {
        // Any missing part yields the fixed "19900101", the same date parseBirthDate uses as its
        // fallback.
        if (year == null || month == null || day == null) {
            return "19900101"
        }
        // month 0-based → 1-based
        val m = padTwoDigits(month + 1)
        val d = padTwoDigits(day)
        // Example: year 1990, month 0, day 5 gives "1990" + "01" + "05" = "19900105".
        return year.toString() + m + d
    }
}
