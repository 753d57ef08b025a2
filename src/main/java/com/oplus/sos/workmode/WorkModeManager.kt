/*
 * Holds the current work mode in a StateFlow and resolves it to a WorkConfig and a WorkStrategy,
 * both loaded lazily as services and keyed by their own mode value. A lookup tries the exact key
 * first, then a key whose bits all lie inside the mode, then key 1. changeMode updates the mode on
 * AppScope and notifies registered listeners only when the value differs, and one-shot listeners
 * are dropped after firing. The async getters answer at once when the mode is already nonzero;
 * otherwise they wait for the next change.
 */
package com.oplus.sos.workmode

import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.ServiceLoaderUtil
import coroutine.AppScope
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

object WorkModeManager {
    /**
     * 0 means no mode has been set yet, and the async getters wait while it stays 0.
     */
    private val modeState = MutableStateFlow(0)
    /**
     * Holds one listener per tag, so registering an existing tag replaces its listener.
     */
    private val tagListeners = ConcurrentHashMap<String, ModeChangeListener>()
    private val configMap by lazy { loadWorkConfigs() }
    private val strategyMap by lazy { loadStrategies() }

    private fun loadWorkConfigs(): Map<Int, WorkConfig> =
        ServiceLoaderUtil.loadAllServices(
            WorkConfig::class.java
        ).associateBy { it.mode }.also { config ->
            LogUtil.logDebugTagged(TAG, "init config: ${config.map { it.value.mode }.joinToString(",")}")
        }

    private fun loadStrategies(): Map<Int, WorkStrategy> =
        ServiceLoaderUtil.loadAllServices(WorkStrategy::class.java)
            .associateBy { it.mode }.also { strategies ->
                LogUtil.logDebugTagged(TAG, "init strategy: ${strategies.map { it.value.mode }.joinToString(",")}")
            }

    private const val TAG = "WorkModeManager"


    // Exact match first, otherwise the first entry whose mode bits are all contained in the given mode.
    private fun <T> Map<Int, T>.findByMode(mode: Int): T? {
        // Example with keys 1 and 2: mode 3 has no exact entry, and 1 or 3 == 3, so key 1 wins.
        // Mode 4 matches neither key (1 or 4 is 5, 2 or 4 is 6), giving null. A key of 0 would
        // match every mode, and candidates are tried in service load order.
        return this[mode] ?: entries.firstOrNull { (k, _) -> k or mode == mode }?.value
    }

    private fun notifyListeners(previousMode: Int, currentMode: Int) {
        val iterator = tagListeners.values.iterator()
        while (iterator.hasNext()) {
            val listener = iterator.next()
            listener.onModeChanged(previousMode, currentMode)
            if(listener is WorkModeListener) {
                // Removing through the iterator is supported by ConcurrentHashMap and leaves the
                // loop intact.
                iterator.remove()
            }
        }
    }

    // Listeners of this type are removed after their first notification.
    interface WorkModeListener: ModeChangeListener

    fun registerListener(tag: String, listener: ModeChangeListener) {
        tagListeners[tag] = listener
    }

    fun changeMode(mode: Int) {
        LogUtil.logDebugTagged(TAG, "changeMode:$mode")
        // Runs asynchronously, so a getWorkConfig right after changeMode may still see the old
        // mode.
        AppScope.launch {
            val prevMode = modeState.value
            modeState.emit(mode)
            LogUtil.logDebugTagged(TAG, "changeMode to :$mode")
            // Listeners are not told when the same mode is set again, and setMode never notifies
            // them at all.
            if (prevMode != mode) {
                notifyListeners(prevMode, mode)
            }
        }

    }
    
    @JvmOverloads
    fun getWorkConfig(mode: Int = modeState.value): WorkConfig? {
        return configMap.findByMode(mode).also {
            LogUtil.logDebugTagged(TAG, "$mode getWorkConfig is null? ${it == null}")
        } ?: configMap[1]
    }

    private class WorkConfigResultListener(val callback: (WorkConfig?) -> Unit) :
        WorkModeListener {
        override fun onModeChanged(previousMode: Int, currentMode: Int) {
            callback(getWorkConfig(currentMode))
        }
    }

    /**
     * Registers a listener that hands [result] one value. The mode may have changed before the
     * listener was registered; then the current value is handed at once instead.
     */
    private fun <T> registerOnce(
        tag: String,
        result: (T?) -> Unit,
        current: () -> T?,
        listenerOf: ((T?) -> Unit) -> ModeChangeListener
    ) {
        val fired = AtomicBoolean(false)
        // The flag lets result run at most once, even if the listener fires and the immediate path
        // below also runs.
        val once: (T?) -> Unit = { if (fired.compareAndSet(false, true)) result(it) }
        val listener = listenerOf(once)
        registerListener(tag, listener)
        // Checked after registering, so a mode change that lands between the caller's check and
        // the registration is not missed.
        if (mode2 != 0) {
            tagListeners.remove(tag, listener)
            once(current())
        }
    }

    fun getWorkConfigAsync(tag: String, result: (WorkConfig?) -> Unit) {
        if (mode2 != 0) {
            result(getWorkConfig())
        } else {
            registerOnce(tag, result, { getWorkConfig() }, ::WorkConfigResultListener)
        }
    }


    /**
     * StateFlow skips repeated equal values, so a collector sees the current mode's config first
     * and then one value per distinct new mode.
     */
    val workConfigFlow: Flow<WorkConfig?> =
        modeState.map { mode -> getWorkConfig(mode) }

    @JvmOverloads
    fun getWorkStrategy(mode: Int = modeState.value): WorkStrategy? {
        return strategyMap.findByMode(mode).also {
            LogUtil.logDebugTagged(TAG, "$mode getWorkStrategy is null? ${it == null}")
        } ?: strategyMap[1]
    }

    private class WorkStrategyResultListener(val callback: (WorkStrategy?) -> Unit) :
        WorkModeListener {
        override fun onModeChanged(previousMode: Int, currentMode: Int) {
            callback(getWorkStrategy(currentMode))
        }
    }

    fun getWorkStrategyAsync(tag: String, result: (WorkStrategy?) -> Unit) {
        if (mode2 != 0) {
            result(getWorkStrategy())
        } else {
            registerOnce(tag, result, { getWorkStrategy() }, ::WorkStrategyResultListener)
        }
    }

    /**
     * True when bit 2 is set. For example, mode 3 gives true and mode 1 gives false.
     */
    fun isSecondaryModeEnabled(): Boolean =
        (mode2 and 2) != 0

    fun setMode(mode: Int) {
        modeState.value = mode
    }

    val mode2: Int
        get() = modeState.value
}
