/*
 * Holds the current warning state for observers as four LiveData streams: the WarningInfo record,
 * a countdown, a play status and a warning status. Every update method first checks that the
 * WarningInfo LiveData has a value and otherwise does nothing. Most updates use postValue, so they
 * can be called from any thread and reach observers later on the main thread; updateWarningStatus
 * and setWarningInfo set the value at once when already on the main thread.
 */
package earthquake.warning

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brivitor.sdk.entity.EarthquakeEntity
import com.oplus.earthquake.data.EarthquakeAddress
import com.oplus.earthquake.data.EarthquakeInfoData
import com.oplus.earthquake.data.WarningInfo
import com.oplus.sos.utils.LogUtil

class WarningInfoCache {

    private val warningInfoLive: MutableLiveData<WarningInfo> by lazy {
        MutableLiveData(WarningInfo())
    }

    private fun warningInfoLive(): MutableLiveData<WarningInfo> {
        return warningInfoLive
    }

    private val countDownLive: MutableLiveData<Int> by lazy {
        // Integer.MIN_VALUE is the countdown observers see until the first updateCountDown;
        // warningStatusLive starts the same way.
        MutableLiveData(Integer.MIN_VALUE)
    }

    private fun countDownLive(): MutableLiveData<Int> {
        return countDownLive
    }

    private val playStatusLive: MutableLiveData<Boolean> by lazy {
        MutableLiveData(true)
    }

    private fun playStatusLive(): MutableLiveData<Boolean> {
        return playStatusLive
    }

    private val warningStatusLive: MutableLiveData<Int> by lazy {
        MutableLiveData(Integer.MIN_VALUE)
    }

    private fun warningStatusLive(): MutableLiveData<Int> {
        return warningStatusLive
    }

    fun getCountDown(): LiveData<Int> {
        return countDownLive()
    }

    fun getPlayStatus(): LiveData<Boolean> {
        return playStatusLive()
    }

    fun getWarningStatus(): LiveData<Int> {
        return warningStatusLive()
    }

    fun updateCountDown(countDown: Int) {
        warningInfoLive().value?.let {
            LogUtil.logDebugTagged(TAG, "update countDown $countDown")
            countDownLive().postValue(countDown)
        }
    }

    fun getWarningInfo(): LiveData<WarningInfo> {
        return warningInfoLive()
    }

    fun updatePlayStatus(play: Boolean) {
        warningInfoLive().value?.let {
            LogUtil.logDebugTagged(TAG, "update playStatus $play")
            playStatusLive().postValue(play)
        }
    }

    fun updateCurrentAddress(address: EarthquakeAddress) {
        warningInfoLive().value?.let {
            // The existing WarningInfo is changed in place and the same instance is posted again,
            // so observers receive the reference they already hold with the new field set.
            it.currentAddress = address
            warningInfoLive().postValue(it)
        }
    }

    fun updateEntity(entity: EarthquakeEntity, warningStatus: Int) {
        warningInfoLive().value?.let {
            it.entity = entity
            // This status lives on WarningInfo and is separate from warningStatusLive, which only
            // updateWarningStatus changes.
            it.warningStatus = warningStatus
            warningInfoLive().postValue(it)
        }
    }

    fun updateInfoData(infoData: EarthquakeInfoData) {
        warningInfoLive().value?.let {
            it.infoData = infoData
            warningInfoLive().postValue(it)
        }
    }

    fun updateWarningStatus(status: Int) {
        warningInfoLive().value?.let {
            LogUtil.logDebugTagged(TAG, "update warningStatus $status")
            // 主线程直接设置，其他线程投递到主线程
            if (Looper.getMainLooper().isCurrentThread) {
                warningStatusLive().value = status
            } else {
                warningStatusLive().postValue(status)
            }
        }
    }

    fun setWarningInfo(info: WarningInfo) {
        if (Looper.getMainLooper().isCurrentThread) {
            warningInfoLive().value = info
        } else {
            warningInfoLive().postValue(info)
        }
    }

    companion object {
        private const val TAG = "WarningInfoCache"
    }
}
