/*
 * Supplies the emergency call detail screen with LiveData built from the emergency number
 * repository, the lock-screen state, work mode settings and a satellite module loaded as a
 * service. The init block runs last and launches one coroutine that loads SIM info, embassy and
 * public numbers and contacts, then computes first-aid visibility. Valid SIM state and embassy
 * visibility are lazy MediatorLiveData that recompute whenever one of their sources changes. The
 * pending UI operation is a chain linked through nextOperation, which the operation methods
 * extend, advance or trim.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.autocall.AutoCallSettingRepository
import app.autocall.ContactEntry
import app.autocall.EmergencyNumberRepository
import app.satellite.SatelliteFeatures
import app.satellite.SatelliteModule
import com.oplus.sos.eldetor.uitl.EldeTorPrefs
import com.oplus.sos.ui.calldetail.Operation
import com.oplus.sos.utils.DeviceInfoProvider
import com.oplus.sos.utils.KeyguardUtil
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.MyContactPrefs
import com.oplus.sos.utils.PermissionUtils2
import com.oplus.sos.utils.ServiceLoaderUtil
import com.oplus.sos.workmode.WorkConfig
import com.oplus.sos.workmode.WorkModeManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import satellite.AppContextHolder

class EmergencyCallDetailViewModel(
    private val emergencyNumRepository: EmergencyNumberRepository = EmergencyNumberRepository.getInstance(),
    private val autoCallRepo: AutoCallSettingRepository = AutoCallSettingRepository.getInstance()
) : ViewModel() {
    private var subInfoDelayJob: Job? = null
    /**
     * At first this holds the loadData job, so updateShowFirstAidState does not start a second
     * load while the initial one is still running.
     */
    private var firstAidStateJob: Job? = null

    companion object {
        /**
         * Returns true only when the view-contacts-unlocked switch is off and the device is locked
         * with a secure keyguard, and callers treat true as the case where contacts stay hidden.
         */
        private fun shouldLoadContactList(): Boolean {
            val needUnlock = !MyContactPrefs().isViewContactsUnlockedSwitchOn()
            if (needUnlock && KeyguardUtil.isDeviceLockedAndSecure()) {
                return true
            }
            return false
        }

        /**
         * The result is false before setup completes. Otherwise it is true when the
         * allow-unlock-view pref is on or the device is not locked and secure, and false in the
         * remaining locked case. It is posted, which is allowed from a background thread, and also
         * returned.
         */
        private fun getShowFirstAidState(myState: MutableLiveData<Boolean>): Boolean {
            var ret = true
            if (!DeviceInfoProvider.isSetupComplete(AppContextHolder.getApplication()!!)) {
                LogUtil.logDebugTagged("EmergencyCallDetailViewModel", "isUserSetupComplete false")
                ret = false
            }
            else if (EldeTorPrefs().isAllowUnlockViewOn() || !KeyguardUtil.isDeviceLockedAndSecure() )
            {
                // first aid information stays visible
            }
            else {
                 ret = false
            }
            LogUtil.logDebugTagged("EmergencyCallDetailViewModel", "loadShowFirstAidState: $ret")
            myState.postValue(ret)
            return ret
        }
    }

    class EmbassyNumberCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<WorkConfig?> {
        override suspend fun emit(value: WorkConfig?) {
            downstream.emit(value?.isEnableEmbassyNumberPref ?: true)
        }
    }


    class EmbassyNumberFlow(private val source: Flow<WorkConfig?>): Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            source.collect(EmbassyNumberCollector(downstream = collector))
        }
    }

    // contacts stay hidden while the device is locked and viewing them unlocked is off
    val emergencyNumbers: LiveData<ArrayList<ContactEntry>> = when (true)
    {
        // The choice is made once at construction, so a later unlock does not switch to repository
        // data, and this empty MutableLiveData never receives a value.
        shouldLoadContactList() ->  MutableLiveData<ArrayList<ContactEntry>>()
        else -> emergencyNumRepository.getContactListLive()
    }

    val contactNumbers: LiveData<ArrayList<ContactEntry>> =  emergencyNumRepository.getNumbersLive()


    private fun loadData() {
        firstAidStateJob = viewModelScope.launch {
            emergencyNumRepository.loadSubInfo()
            emergencyNumRepository.loadEmbassyNumber()
            emergencyNumRepository.loadPublicEmergencyNumbers()
            emergencyNumRepository.updateContacts()
            emergencyNumRepository.loadMyEmergencyContacts()
            loadShowFirstAidState()
        }
    }

    /**
     * The result is true when either source reports true. For example, hasValidSim false with
     * in-service true gives true. While the other source has no value yet, its null counts as
     * false, so only the value that arrived decides.
     */
    val validSimState: LiveData<Boolean> by lazy { MediatorLiveData<Boolean>().also { mediator ->
        val inServiceData: LiveData<Boolean> = SatelliteFeatures.features.callSupported()
            .asLiveData(viewModelScope.coroutineContext)
        val hasValidSimData: LiveData<Boolean> = emergencyNumRepository.getHasValidSimLiveData()
        fun updateValidSimState(
            b: Boolean,
            unknownData: Boolean?  ) {
            LogUtil.logDebugTagged("EmergencyCallDetailViewModel", "hasValidSimData: $b, $unknownData")
            mediator.value = b || unknownData == true
        }
        fun updateInServiceState(b: Boolean,
                                 unknownData: Boolean? ) {
            LogUtil.logDebugTagged("EmergencyCallDetailViewModel", "inServiceData: $b, $unknownData")
            mediator.value = b || unknownData == true
        }
        mediator.addSource(hasValidSimData) { updateValidSimState(it, inServiceData.value)
        }
        mediator.addSource(inServiceData) { updateInServiceState(it, hasValidSimData.value)
        }
    } }

    /**
     * The result is false when no embassy is present. Otherwise it is true only when the current
     * work config exists and enables embassy numbers. The Boolean emitted by workConfigData is
     * never read, because each emission only triggers a re-check through
     * WorkModeManager.getWorkConfig(), where a null config gives false.
     */
    val needShowEmbassyNumbers: LiveData<Boolean> by lazy { MediatorLiveData<Boolean>().also { mediator ->
        val hasEmbassyData = emergencyNumRepository.getHasEmbassyLive()
        fun isEmbassyNumberEnabled(): Boolean {
            val hasEmbassy = hasEmbassyData.value == true
            return if (hasEmbassy) WorkModeManager.getWorkConfig()?.isEnableEmbassyNumberPref == true else hasEmbassy
        }
        val workConfigData =
            EmbassyNumberFlow(WorkModeManager.workConfigFlow)
            .asLiveData(viewModelScope.coroutineContext)
        mediator.addSource(hasEmbassyData) { mediator.value = isEmbassyNumberEnabled() }
        mediator.addSource(workConfigData) { mediator.value = isEmbassyNumberEnabled() }
    } }


    val emergencyNumberText: LiveData<String> = emergencyNumRepository.getEmbassyNumberLiveData()
    val numberArray: LiveData<Array<String>> = emergencyNumRepository.getEmbassyNumbersLive()

    private val operation: MutableLiveData<Operation?> = MutableLiveData<Operation?>()
    val operationData: LiveData<Operation?> = operation

    private val satellitePrefBeanLazy = lazy { CallbackLiveData<SatelliteModule?>(onActiveCallback = {
        loadSatellitePrefBean() }) }

    private fun getSatellitePrefBeanSource(): MutableLiveData<SatelliteModule?> = satellitePrefBeanLazy.value

    val satellitePrefLazy: LiveData<SatelliteModule?> by lazy { getSatellitePrefBeanSource() }

    private val showFirstAidState = MutableLiveData(false)
    val showFirstAidStateData: LiveData<Boolean> = showFirstAidState


    /**
     * This block runs after every field initializer above it, so showFirstAidState already exists
     * when the launched coroutine posts to it.
     */
    init {
        loadData()
    }

    fun getSimCount(): Int {
        return emergencyNumRepository.simCount
    }

    /**
     * On the IO dispatcher this takes the first SatelliteModule found by ServiceLoaderUtil, calls
     * init on it and posts it. When none is found, the LiveData is left without a value.
     */
    private fun loadSatellitePrefBean() {
        viewModelScope.launch(Dispatchers.IO) {
            val satellite = ServiceLoaderUtil.loadFirstService(SatelliteModule::class.java)
            if (satellite != null) {
                satellite.init()
                getSatellitePrefBeanSource().postValue(satellite)
    }  }  }

    private suspend fun loadShowFirstAidState() {
        withContext(Dispatchers.IO) {
            getShowFirstAidState(showFirstAidState)
        }
    }
 /**
  * When coarse location permission is missing, this unlinks the single type-3 step that directly
  * follows the current operation. It edits the chain in place, so observers receive no new value
  * from this step.
  */
 private fun clearCoarseLocationOperation() {
    operation.value?.let { op ->
        val next = op.nextOperation
        if (next != null && next.type == 3) {
            if (!PermissionUtils2.hasPermission(AppContextHolder.getApplication(), android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                op.nextOperation = next.nextOperation
    }    }    } }

    fun getOperation(): Operation? {
        return operation.value
    }

    fun hasOperation(): Boolean {
        return operation.value != null
    }

    /**
     * This may be called from any thread, but getOperation keeps returning the old value until the
     * posted one is applied on the main thread.
     */
    fun postOperation(operation: Operation?) {
        this.operation.postValue(operation)
    }

    /**
     * Puts mbaPot at the head of the chain, with the current operation as its next. If the current
     * operation is type 4 or 5, the call is ignored and the chain stays unchanged.
     */
    fun attachOperation(mbaPot: Operation)  {
        val savedOperation = getOperation()
        if (savedOperation == null || savedOperation.type != 4 && savedOperation.type != 5) {
            if (savedOperation != null) {
                mbaPot.nextOperation = savedOperation
            }
            setOperation(mbaPot)
        }
    }

    fun advanceOperation() {
        getOperation()?.let { setOperation(it.nextOperation) }
    }

    /**
     * Does nothing when no operation is set. After trimming, a next operation of type 10 clears
     * the whole chain, and any other next, including null, becomes current.
     */
    fun resetOperation() {
        clearCoarseLocationOperation()
        operation.value?.let { op ->
        if (op.nextOperation?.type == 10) {
            setOperation(null)
        }
        else {
        setOperation(op.nextOperation)
    } } }

    fun setOperation(operation: Operation?) {
        this.operation.value = operation
    }

    /**
     * A new load starts only when no job exists or the previous job has finished. Calls made while
     * an earlier load is still running are dropped.
     */
    fun updateShowFirstAidState() {
        val job = this.firstAidStateJob
        if (job == null || !job.isActive) {
            this.firstAidStateJob = viewModelScope.launch {
                loadShowFirstAidState()
    } } }

    /**
     * For example, calls at 0 ms and 1000 ms cancel the first wait, so loadSubInfo runs once, at
     * about 2500 ms.
     */
    fun updateSubInfoDelay() {
        this.subInfoDelayJob?.cancel()
        this.subInfoDelayJob = viewModelScope.launch {
            delay(1500L)
            emergencyNumRepository.loadSubInfo()
        }
    }

    fun isAutoCallEnabled(): Boolean {
        return autoCallRepo.getAutoCallSync()
    }


}
