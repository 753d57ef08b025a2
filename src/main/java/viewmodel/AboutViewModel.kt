/*
 * Maps statement type numbers to agreement flags in SosAssistanceSettings: 3 is the
 * alarm-assistance flag and 4 the message-merge flag.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.autocall.SosAssistanceSettings
import com.oplus.sos.utils.LogUtil

class AboutViewModel(
    private val aboutRepository: SosAssistanceSettings = SosAssistanceSettings.getInstance()
) : ViewModel() {

    companion object {
        private const val TAG = "AboutViewModel"
    }

    /**
     * Any other type gets a new LiveData fixed at true.
     */
    fun getAgreementState(type: Int): LiveData<Boolean> {
        return when (type) {
            3 -> aboutRepository.getAlarmAssistanceLiveData()
            4 -> aboutRepository.getSendMessageMergeLiveData()
            else -> MutableLiveData(true)
        }
    }

    fun agreeWithdrawalStatement(type: Int) {
        LogUtil.logDebugTagged(TAG, "withdrawalFunctionStatementAgree, type = $type")
        // Withdrawal turns the flag off; other types are only logged.
        when (type) {
            3 -> aboutRepository.setAlarmAssistance(false)
            4 -> aboutRepository.setSendMessageMerge(false)
        }
    }
}
