/*
 * Acts as a singleton front over WarningInfoCache for the live earthquake warning state and keeps
 * no state of its own. Each getter returns the cache's LiveData or value, and each setter forwards
 * to one cache update method. The getters and setters pair by backing data: intLive with setLevel
 * (countdown), boolLive with setEnabled (play status), levelLive with setStatus (warning status)
 * and warningInfoLive with setWarningInfo.
 */
package earthquake

import androidx.lifecycle.LiveData
import com.brivitor.sdk.entity.EarthquakeEntity
import com.oplus.earthquake.data.EarthquakeAddress
import com.oplus.earthquake.data.EarthquakeInfoData
import com.oplus.earthquake.data.WarningInfo
import earthquake.warning.WarningInfoCache

class WarningInfoStore private constructor(
    private val repository: WarningInfoCache = WarningInfoCache()
) {

    val intLive: LiveData<Int>
        get() = repository.getCountDown()

    val boolLive: LiveData<Boolean>
        get() = repository.getPlayStatus()

    /**
     * Null while the LiveData holds no value; otherwise it returns copy() of the current
     * WarningInfo, not the held object.
     */
    val warningInfo: WarningInfo?
        get() = warningInfoLive.value?.copy()

    val warningInfoLive: LiveData<WarningInfo>
        get() = repository.getWarningInfo()

    val levelLive: LiveData<Int>
        get() = repository.getWarningStatus()

    fun setLevel(value: Int) {
        repository.updateCountDown(value)
    }

    fun setAddress(address: EarthquakeAddress) {
        repository.updateCurrentAddress(address)
    }

    fun setWarningInfo(info: WarningInfo) {
        repository.setWarningInfo(info)
    }

    fun setEntity(entity: EarthquakeEntity, status: Int) {
        repository.updateEntity(entity, status)
    }

    fun setInfoData(infoData: EarthquakeInfoData) {
        repository.updateInfoData(infoData)
    }

    fun setEnabled(value: Boolean) {
        repository.updatePlayStatus(value)
    }

    fun setStatus(value: Int) {
        repository.updateWarningStatus(value)
    }

    companion object {
        @Volatile
        private var instance: WarningInfoStore? = null

        @JvmStatic
        fun getInstance(): WarningInfoStore {
            return instance ?: synchronized(this) {
                instance ?: WarningInfoStore().also { instance = it }
            }
        }
    }
}
