/*
 * Process-wide singleton that reads and writes first-aid info through EldeTorPrefs and exposes it
 * as LiveData holders for observers. Each save writes to prefs first and then calls loadAidInfo,
 * which refreshes the aid-info and has-name holders from the same bean so the two stay consistent.
 * A save whose name differs from the stored one clears the sync cache first. Resource lookups are
 * delegated to a FirstAidDataSource that getInstance installs before publishing the instance.
 */
package firstaid

import android.graphics.drawable.GradientDrawable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.oplus.sos.eldetor.data.EldeTorBean
import com.oplus.sos.eldetor.uitl.FirstAidInfoSyncCompatPrefs
import com.oplus.sos.eldetor.uitl.EldeTorPrefs
import com.oplus.sos.utils.LogUtil
import coroutine.AppScope
import datasource.FirstAidDataSourceImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import viewmodel.CallbackLiveData
import viewmodel.setIfChanged

class FirstAidRepository private constructor(
    private val prefs: EldeTorPrefs = EldeTorPrefs()
) {
    companion object {
        /**
         * Volatile, so a fully built instance written inside the lock is seen by threads reading
         * it outside the lock.
         */
        @Volatile
        private var instance: FirstAidRepository? = null

        fun getInstance(): FirstAidRepository {
            return instance ?: synchronized(this) {
                // The second null check inside the lock stops two racing threads from each
                // creating an instance, and the data source is set before assignment, so callers
                // never get an instance with the lateinit field unset.
                instance ?: FirstAidRepository().also {
                    it.setDataSource(FirstAidDataSourceImpl())
                    instance = it
                }
            }
        }
    }

    @get:JvmName("cache") private val cache by lazy { FirstAidInfoSyncCompatPrefs() }

    /**
     * getStringArray, getString and getBackground throw UninitializedPropertyAccessException if
     * this is read before setDataSource.
     */
    private lateinit var mFirstAidInfromationDataSource: FirstAidDataSource

    /**
     * Holds false until loadEyeVisible or setEyeVisible posts a value.
     */
    private val eyeVisible: MutableLiveData<Boolean> = MutableLiveData(false)

    private val aidInfoData by lazy {
        // The supplied callback reloads the info on the IO dispatcher in AppScope instead of the
        // calling thread.
        CallbackLiveData<EldeTorBean>(
            { AppScope.launch(Dispatchers.IO) { loadAidInfo() } }
        )
    }
    private val aidInfoLive by lazy { aidInfoData }
    /**
     * Seeded from the stored switch on first access; later changes arrive only through
     * setHasAidInfo.
     */
    @get:JvmName("hasAidInfoData") private val hasAidInfoData by lazy { MutableLiveData(prefs.isAllowUnlockViewOn()) }
    private val hasAidInfoLive by lazy { hasAidInfoData }

    private val hasNameData: CallbackLiveData<Boolean> by lazy {
        CallbackLiveData<Boolean>(
            {
                loadHasAidInfo()
            }
        )
    }
    @get:JvmName("hasNameLive") private val hasNameLive: LiveData<Boolean> by lazy { hasNameData }

    /**
     * Reads prefs off the main thread and pushes whether a stored name exists.
     */
    private fun loadHasAidInfo() {
        AppScope.launch(Dispatchers.IO) {
            hasNameData.setIfChanged(
                prefs.hasEldeTor()
            )
        }
    }

    private fun getCache() = cache

    private fun getAidInfoData(): MutableLiveData<EldeTorBean> = aidInfoData

    private fun getHasNameData(): MutableLiveData<Boolean> {
        return hasNameData
    }

    private fun getHasAidInfoData(): MutableLiveData<Boolean> {
        return hasAidInfoData
    }

    fun hasAidInfo(): Boolean {
        return prefs.isAllowUnlockViewOn()
    }

    fun hasName(): Boolean {
        // A stored empty name counts as no name.
        return getName().isNotEmpty()
    }

    fun getAidInfo(): EldeTorBean {
        return prefs.getFreshEldeTor()
    }

    fun getHasNameLive(): LiveData<Boolean> {
        return hasNameLive
    }

    fun getHasAidInfoLive(): LiveData<Boolean> {
        return hasAidInfoLive
    }

    fun getEyeVisible(): LiveData<Boolean> {
        return eyeVisible
    }

    suspend fun loadEyeVisible() {
        withContext(Dispatchers.IO) {
            // postValue is used because this runs on an IO thread, where LiveData.setValue would
            // throw.
            eyeVisible.postValue(prefs.isEyeVisible())
        }
    }

    /**
     * Only these three keys map to fields of the stored bean; any other key, the name key
     * included, yields an empty string.
     */
    fun getPrefValue(key: String): String {
        return when (key) {
            "pref_first_aid_info_year_of_birth" -> getAidInfoBean().birthDate

            "pref_first_aid_info_blood_type" -> getAidInfoBean().bloodType

            "pref_first_aid_info_sex" -> getAidInfoBean().sex

            else -> ""
        }
    }

    /**
     * Runs on the caller's thread when invoked from the save methods, so prefs are read there.
     */
    fun loadAidInfo() {
        LogUtil.logDebugTagged("FirstAidInforRepository", "loadFirsAidInfromation()")
        val freshEldeTor = prefs.refreshEldeTor()
        getAidInfoData().setIfChanged(
            freshEldeTor
        )
        getHasNameData().setIfChanged(freshEldeTor.name.isNotEmpty())

    }

    fun saveDecryptAidInfo(aidInfo: EldeTorBean) {
        LogUtil.logDebugTagged("FirstAidInforRepository", "saveDecryptEldeTor()")

        // The cache is cleared only when the new name differs from the stored one; the same name
        // keeps it.
        if (getAidInfoBean().name != aidInfo.name) {
            LogUtil.logDebugTagged("FirstAidInforRepository", "saveDecryptEldeTor name changed")

            getCache().clear()
        }

        prefs.saveEldeTor(aidInfo)

        // Reloading after the save makes the holders show the newly stored values; reversing these
        // steps would publish the old data.
        loadAidInfo()
    }

    fun saveAidInfo(map: Map<String, String>) {
        LogUtil.logDebugTagged("FirstAidInforRepository", "saveEldeTor()")

        // A different name drops the stored keys missing from the map and the cached data
        if (getAidInfoBean().name != map["pref_first_aid_info_name"]) {
            LogUtil.logDebugTagged("FirstAidInforRepository", "saveDecryptEldeTor name changed")

            prefs.removeKeysNotIn(map.keys)

            getCache().clear()
        }

        // Written after the removal, so after a name change the stored keys end up exactly the
        // map's keys.
        prefs.putEncryptedMap(map)

        loadAidInfo()
    }

    fun setHasAidInfo(hasInfo: Boolean) {
        prefs.setAllowUnlockViewSwitch(hasInfo)
        // Posts the value read back from prefs rather than the argument, so the holder reflects
        // what was stored.
        getHasAidInfoData().postValue(prefs.isAllowUnlockViewOn())
    }

    fun setEyeVisible(visible: Boolean) {
        prefs.setEyeVisible(visible)
        // Unlike setHasAidInfo, this posts the argument directly.
        eyeVisible.postValue(visible)
    }

    fun getStringArray(Resid: Int): Array<String> {
        return mFirstAidInfromationDataSource.getStringArray(Resid)
    }

    fun getString(res: Int): String {
        return mFirstAidInfromationDataSource.getString(res)
    }

    fun getBackground(): GradientDrawable {
        return mFirstAidInfromationDataSource.getBackground()
    }

    fun getName(): String {
        return prefs.getEldeTor().name
    }

    fun getAidInfoMap(): Map<String, String> {
        return prefs.getAllDecrypted()
    }

    fun getAidInfoBean(): EldeTorBean {
        return prefs.getEldeTor()
    }

    fun getAidInfoLive(): LiveData<EldeTorBean> {
        return aidInfoLive
    }

    /**
     * Replaces the source behind the three resource accessors; getInstance calls this once at
     * creation.
     */
    fun setDataSource(firstAidInfromationDataSource: FirstAidDataSource) {
        mFirstAidInfromationDataSource = firstAidInfromationDataSource
    }
}
