/*
 * Builds the on/off and enabled state for each emergency-call preference row and writes the user's
 * toggles back to the settings stores. A row's state starts from createPrefState, and
 * createPrefLiveData then ties it to a set of live sources chosen by its key. Whenever a source
 * emits, a companion helper recomputes the row's checked or enabled field from the view model's
 * current getters, not from the emitted value. A separate statement stream tracks whether SOS is
 * available, and loadData waits for agreement before fetching public emergency numbers.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.autocall.EmergencyNumberRepository
import app.autocall.SosAssistanceSettings
import app.autocall.SosSettings
import com.oplus.sos.utils.EmergencyCallSettings
import com.oplus.sos.utils.LicensePolicy
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.SOSCommonUtil
import com.oplus.sos.utils.SOSLicenseBottomPanelUtil
import com.oplus.sos.workmode.WorkModeManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Each collaborator defaults to its shared singleton instance, so every instance created without
 * arguments reads and writes the same stores.
 */
class EmergencyCallSettingViewModel(
	private val repository: EmergencyNumberRepository =
		EmergencyNumberRepository.getInstance(),
	private val settings: EmergencyCallSettings =
		EmergencyCallSettings.getInstance(),
	private val locationShareRepo: SosSettings =
		SosSettings.getInstance(),
	private val functionStatementRepo: SosAssistanceSettings =
		SosAssistanceSettings.getInstance()
) : BasePrefViewModel() {

	/**
	 * Built on first access by getStatementLiveData, so the agreed-state source is not attached
	 * until a caller first asks for it.
	 */
	@get:JvmName("statementLiveData") private val statementLiveData: LiveData<Boolean> by lazy {
		createStatementLiveData(this)
	}

	fun getStatementLiveData(): LiveData<Boolean> {
		return statementLiveData
	}

	/**
	 * Reads the current value of the alarm-assistance live data and requires it to already hold a
	 * value, since the non-null assertion throws on null.
	 */
	val isEmergencyAssistantSuppressed: Boolean
		get() = settings.getAlarmAssistanceLiveData().value!!


	private fun getPrefSummary(prefKey: String): String {
		return ""
	}

	/**
	 * Both conditions must hold: agreement or an alarm-assistance license, plus SOS enabled. For
	 * example, not agreed but licensed and enabled gives true, while agreed but not enabled gives
	 * false.
	 */
	private fun isSosAvailable(): Boolean {
		return ((SOSCommonUtil.isAgreed() || LicensePolicy.hasAlarmAssistanceLicense())
			 && SOSCommonUtil.isSosEnabled())
	}

	// --- Helper functions to determine pref state ---

	// Helper to determine check state (what the user has chosen)
	private fun isSettingEnabled(prefKey: String): Boolean {
		return settings.getSetting(prefKey)
	}

	// Helper to determine enabled state (what is allowed by system configs like suppressEmergencyAssistant)
	private fun isPrefEnabled(prefKey: String): Boolean {
		// The share-immediately row ignores the suppression flag and follows only the work config;
		// with no config it falls through to true.
		if (prefKey == PREF_KEY_SOS_SHARE_IMMEDIATELY) {
			val config = WorkModeManager.getWorkConfig()
			if (config != null) {
				return config.enableEmergencyMode
			}
		} else if (prefKey == PREF_KEY_ALARM_ASSISTANCE) {
			// Alarm assistance is disabled if either the alarm-assistance value or the work
			// config's suppressEmergencyAssistant says so. A null config counts as not
			// suppressing.
			if (isEmergencyAssistantSuppressed) {
				return false
			}
			val config = WorkModeManager.getWorkConfig()
			if (config != null && config.suppressEmergencyAssistant) {
				return false
			}
		} else {
			// Every other key is disabled only by the alarm-assistance value.
			if (isEmergencyAssistantSuppressed) {
				return false
			}
		}
		return true
	}

	/**
	 * Computes a full snapshot for one key. enabled comes from isPrefEnabled, checked comes from
	 * the settings store, and the permission flag is always true.
	 */
	protected fun createPrefState(prefKey: String): PrefItem {
		return PrefItem(
			key = prefKey,
			enabled = isPrefEnabled(prefKey),
			checked = isSettingEnabled(prefKey),
			assignment = getPrefSummary(prefKey),
			permissionGranted = true
		)
	}

	override fun createPrefLiveData(prefKey: String): MutableLiveData<PrefItem> {
		val result = MediatorLiveData<PrefItem>()
		// The value is set before any source is bound, so an observer sees a complete item even if
		// no source has emitted yet.
		result.value = createPrefState(prefKey)

		// The enabled state of every preference follows this setting
		result.bindSource(settings.getAlarmAssistanceLiveData()) {
			applyEnabledStateForStatement(this, prefKey, it)
		}

		// Most branches bind a key-specific source plus the power-button source, and both
		// recompute the row from the getters. The else branch binds only the power-button source.
		when (prefKey) {
			PREF_KEY_SOS_SEND_MESSAGE -> {
				result.bindSource(locationShareRepo.getContactMergeLiveData()) {
					applySettingsFlagForSendMessage(this, prefKey, it)
				}
				result.bindSource(settings.getPowerButtonLiveData()) {
					applyEnabledStateForSendMessage(this, prefKey, it)
				}
			}

			PREF_KEY_SOS_SEND_TIME -> {
				result.bindSource(settings.getSendMessageMergeLiveData()) {
					// Send time has an extra condition: it is enabled only while the
					// send-message-merge value is exactly true, so null or false disables it.
					applySendTimeEnabled(this, prefKey, it)
				}
			}

			PREF_KEY_AUTO_SEND_TIME_CALL_EMERGENCY_NUMBER_PRE -> {
				result.bindSource(locationShareRepo.getSendFlagLiveData()) {
					applySettingsFlagForCallNumber(this, prefKey, it)
				}
				result.bindSource(settings.getPowerButtonLiveData()) {
					applyEnabledStateForCallNumber(this, prefKey, it)
				}
			}

			PREF_KEY_AUTO_SEND_TIME_NO_USE_FOR_LONG_TIME_PRE -> {
				result.bindSource(locationShareRepo.getMessageFlagLiveData()) {
					applySettingsFlagForNoUse(this, prefKey, it)
				}
				result.bindSource(settings.getPowerButtonLiveData()) {
					applyEnabledStateForNoUse(this, prefKey, it)
				}
			}

			PREF_KEY_LONGTIME_NO_USED_AUTO_WARNING -> {
				result.bindSource(locationShareRepo.getAlarmFlagLiveData()) {
					applySettingsFlagForWarning(this, prefKey, it)
				}
				result.bindSource(settings.getPowerButtonLiveData()) {
					applyEnabledStateForWarning(this, prefKey, it)
				}
			}

			PREF_KEY_SOS_SHARE_IMMEDIATELY -> {
				// The work config flow is turned into LiveData inside viewModelScope's context, so
				// collection ends when the view model is cleared.
				result.bindSource(
					WorkModeManager.workConfigFlow
						.asLiveData(viewModelScope.coroutineContext)
				) { applyEnabledStateForShareImmediately(this, prefKey, it) }
				result.bindSource(settings.getPowerButtonLiveData()) {
					applyEnabledStateForShareImmediatelyFlow(this, prefKey, it)
				}
			}

			PREF_KEY_ALARM_ASSISTANCE -> {
				result.bindSource(locationShareRepo.getSosEnabledLiveData()) {
					applySettingsFlagForAssistance(this, prefKey, it)
				}
				result.bindSource(settings.getPowerButtonLiveData()) {
					applyEnabledStateForAssistance(this, prefKey, it)
				}
				// Only the suppressEmergencyAssistant field is forwarded, so this source emits
				// null when there is no config.
				result.bindSource(
					WorkModeManager.workConfigFlow
						.map { config -> config?.suppressEmergencyAssistant }
						.asLiveData(viewModelScope.coroutineContext)
				) { applyEnabledStateForAssistanceAlarm(this, prefKey, it) }
			}

			PREF_KEY_SOS_SEND_MESSAGE_MERGE -> {
				result.bindSource(EmergencyCallSettings.getInstance().getSendMessageMergeLiveData()) {
					applySettingsFlagForMerge(this, prefKey, it)
				}
				result.bindSource(settings.getPowerButtonLiveData()) {
					applyEnabledStateForMerge(this, prefKey, it)
				}
			}

			else -> {
				result.bindSource(settings.getPowerButtonLiveData()) {
					applyEnabledStateDefault(this, prefKey, it)
				}
			}
		}
		return result
	}

	fun loadData() {
		// Waits until the statement state becomes true, then loads the data
		viewModelScope.launch {
			// Suspends until the agreed LiveData emits true. If it never does, the load below
			// never runs.
			SOSLicenseBottomPanelUtil.getAgreedLiveData().asFlow().stateIn(this).first { it }
			LogUtil.logDebugTagged(TAG, "load data begin...")
			// Runs only after agreement has been observed at least once. Each call of loadData
			// starts a new coroutine that waits and loads again.
			repository.loadPublicEmergencyNumbers()
			LogUtil.logDebugTagged(TAG, "load data end...")
		}
	}

	override fun onPrefChecked(prefKey: String, checked: Boolean) {
		// The base class handles the toggle first, and then the value is written to the store this
		// key maps to.
		super.onPrefChecked(prefKey, checked)
		when (prefKey) {
			PREF_KEY_SOS_SEND_MESSAGE -> {
				locationShareRepo.setContactMerge(checked)
			}
			PREF_KEY_AUTO_SEND_TIME_CALL_EMERGENCY_NUMBER_PRE -> {
				locationShareRepo.setSendFlag(checked)
			}
			PREF_KEY_AUTO_SEND_TIME_NO_USE_FOR_LONG_TIME_PRE -> {
				locationShareRepo.setMessageFlag(checked)
			}
			PREF_KEY_LONGTIME_NO_USED_AUTO_WARNING -> {
				locationShareRepo.setAlarmFlag(checked)
			}
			PREF_KEY_ALARM_ASSISTANCE -> {
				locationShareRepo.setSosEnabled(checked)
			}
			else -> {
				// Keys without their own branch, such as send time, share immediately and message
				// merge, are stored through settings.setSetting.
				settings.setSetting(prefKey, checked)
			}
		}
	}

	fun setStatementChecked(checked: Boolean) {
		functionStatementRepo.setAlarmAssistance(checked)
	}

	fun setStatementUnchecked(checked: Boolean) {
		functionStatementRepo.setSendMessageMerge(checked)
	}

	companion object {

		private const val PREF_KEY_SOS_SEND_MESSAGE = "pref_key_sos_send_message"
		private const val PREF_KEY_AUTO_SEND_TIME_CALL_EMERGENCY_NUMBER_PRE = "pref_key_auto_send_time_call_emergency_number_pre"
		private const val PREF_KEY_AUTO_SEND_TIME_NO_USE_FOR_LONG_TIME_PRE = "pref_key_auto_send_time_no_use_for_long_time_pre"
		private const val PREF_KEY_LONGTIME_NO_USED_AUTO_WARNING = "pref_key_longtime_no_used_auto_warning"
		private const val PREF_KEY_SOS_SEND_TIME = "pref_key_sos_send_time"
		private const val PREF_KEY_SOS_SHARE_IMMEDIATELY = "pref_key_sos_share_immediately"
		private const val PREF_KEY_ALARM_ASSISTANCE = "pref_key_alarm_assistance"
		private const val PREF_KEY_SOS_SEND_MESSAGE_MERGE = "pref_key_sos_send_message_merge"
		private const val TAG = "EmergencyCallSettingViewModel"

		/**
		 * Starts with the current availability, and then re-evaluates the whole availability
		 * condition each time the agreed state emits. The emitted value itself is not used.
		 */
		private fun createStatementLiveData(viewModel: EmergencyCallSettingViewModel): MediatorLiveData<Boolean> {
			val result = MediatorLiveData(viewModel.isSosAvailable())
			val statementStateLiveData = SOSLicenseBottomPanelUtil.getAgreedLiveData()
			result.addSource(statementStateLiveData) { updateLiveData(result, viewModel) }
			return result
		}

		private fun updateLiveData(
			result: MediatorLiveData<Boolean>, viewModel: EmergencyCallSettingViewModel
		) {
			result.value = viewModel.isSosAvailable()
		}

		/**
		 * The helpers below come in two kinds. Those that set checked re-read the stored choice,
		 * and those that set enabled re-run isPrefEnabled. Each one overwrites a field of the item
		 * it is given, for the key that row was created with.
		 */
		private fun applySettingsFlagForWarning(viewModel: EmergencyCallSettingViewModel, prefKey: String, item: PrefItem) {
			item.checked = viewModel.isSettingEnabled(prefKey)
		}

		private fun applyEnabledStateForWarning(viewModel: EmergencyCallSettingViewModel, prefKey: String, item: PrefItem) {
			item.enabled = viewModel.isPrefEnabled(prefKey)
		}

		private fun applySettingsFlagForCallNumber(viewModel: EmergencyCallSettingViewModel, prefKey: String, item: PrefItem) {
			item.checked = viewModel.isSettingEnabled(prefKey)
		}

		private fun applyEnabledStateForCallNumber(viewModel: EmergencyCallSettingViewModel, prefKey: String, item: PrefItem) {
			item.enabled = viewModel.isPrefEnabled(prefKey)
		}

		private fun applySettingsFlagForNoUse(viewModel: EmergencyCallSettingViewModel, prefKey: String, item: PrefItem) {
			item.checked = viewModel.isSettingEnabled(prefKey)
		}

		private fun applyEnabledStateForNoUse(viewModel: EmergencyCallSettingViewModel, prefKey: String, item: PrefItem) {
			item.enabled = viewModel.isPrefEnabled(prefKey)
		}

		private fun applySettingsFlagForAssistance(viewModel: EmergencyCallSettingViewModel, prefKey: String, item: PrefItem) {
			item.checked = viewModel.isSettingEnabled(prefKey)
		}

		private fun applyEnabledStateForAssistance(viewModel: EmergencyCallSettingViewModel, prefKey: String, item: PrefItem) {
			item.enabled = viewModel.isPrefEnabled(prefKey)
		}

		/**
		 * Called when the mapped suppression value from the work config changes. It re-checks both
		 * suppression sources through isPrefEnabled.
		 */
		private fun applyEnabledStateForAssistanceAlarm(viewModel: EmergencyCallSettingViewModel, prefKey: String, item: PrefItem) {
			item.enabled = viewModel.isPrefEnabled(prefKey)
		}

		private fun applyEnabledStateForShareImmediately(viewModel: EmergencyCallSettingViewModel, prefKey: String, item: PrefItem) {
			item.enabled = viewModel.isPrefEnabled(prefKey)
		}

		private fun applyEnabledStateForShareImmediatelyFlow(viewModel: EmergencyCallSettingViewModel, prefKey: String, item: PrefItem) {
			item.enabled = viewModel.isPrefEnabled(prefKey)
		}

		private fun applyEnabledStateDefault(viewModel: EmergencyCallSettingViewModel, prefKey: String, item: PrefItem) {
			item.enabled = viewModel.isPrefEnabled(prefKey)
		}

		/**
		 * Bound for every key, so a change to the alarm-assistance value refreshes the enabled
		 * state of every row.
		 */
		private fun applyEnabledStateForStatement(viewModel: EmergencyCallSettingViewModel, prefKey: String, item: PrefItem) {
			item.enabled = viewModel.isPrefEnabled(prefKey)
		}

		/**
		 * Combines the general enabled rule with the merge value. For example, with nothing
		 * suppressed and the merge value null, the result is false.
		 */
		private fun applySendTimeEnabled(viewModel: EmergencyCallSettingViewModel, prefKey: String, item: PrefItem) {
			item.enabled = viewModel.isPrefEnabled(prefKey) && viewModel.settings.getSendMessageMergeLiveData().value == true
		}

		private fun applySettingsFlagForMerge(viewModel: EmergencyCallSettingViewModel, prefKey: String, item: PrefItem) {
			item.checked = viewModel.isSettingEnabled(prefKey)
		}

		private fun applyEnabledStateForMerge(viewModel: EmergencyCallSettingViewModel, prefKey: String, item: PrefItem) {
			item.enabled = viewModel.isPrefEnabled(prefKey)
		}

		private fun applySettingsFlagForSendMessage(viewModel: EmergencyCallSettingViewModel, prefKey: String, item: PrefItem) {
			item.checked = viewModel.isSettingEnabled(prefKey)
		}

		private fun applyEnabledStateForSendMessage(viewModel: EmergencyCallSettingViewModel, prefKey: String, item: PrefItem) {
			item.enabled = viewModel.isPrefEnabled(prefKey)
		}
	}
}
