/*
 * Re-runs a config query whenever the config's state changes. queryEntities registers this object
 * as a state observer and maps each emission of stateSubject through QueryAction. Emissions come
 * from fireEvent, which is called either at subscription time, depending on the current state and
 * L(), or from onStateChanged. Disposing the subject unregisters the observer.
 */
package cloudconfig.observable

import app.wire.QueryParams
import app.wire.StateCodes
import callback.ErrorCallback
import callback.Observable
import callback.Schedulers
import callback.Subscribable
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import java.util.concurrent.atomic.AtomicBoolean

internal class SubscribedConfigObservable<T>(
    cloudConfig: CloudConfigCtrl,
    configCode: String
) : ConfigObservable<T>(cloudConfig, configCode), (Int) -> Unit, ErrorCallback {

    private val cloudConfig: CloudConfigCtrl = cloudConfig

    /**
     * Set by every fireEvent, including the one at subscription time. Once it is set,
     * onStateChanged no longer sends the first-time loaded or failed events.
     */
    private val fired = AtomicBoolean(false)

    private inner class DisposeAction : () -> Unit {
        override fun invoke() {
            configState.unregisterObserver(this@SubscribedConfigObservable)
            cloudConfig.G().debug(tag, "onDisposed, unregister current observable ... ")
        }
    }

    private inner class QueryAction(
            private val queryParams: QueryParams,
            private val adapter: QueryAdapter
    ) : (String) -> Any? {
        /**
         * A null query result is treated as an error and pushed into stateSubject instead of being
         * returned.
         */
        override fun invoke(it: String): Any? =
                executeQuery<Any?>(queryParams, adapter)
                    ?: run {
                        onError(IllegalStateException("未匹配到符合条件的数据"))
                        null
                    }
    }

    private val configState = cloudConfig.e0(configCode)

    private val stateSubject = Observable.create(object : Subscribable<String> {
        override fun subscribe(subscriber: (String) -> Unit) {
            val state = configState.state
            // When L() is true, an immediate emission needs a loaded or failed state. Otherwise it
            // needs an init or failed state, and any other state leaves the query waiting for
            // onStateChanged.
            if (cloudConfig.L()) {
                if (StateCodes.isLoaded(state) || StateCodes.isFailed(state)) {
                    fireEvent("onConfigSubscribed, fireEvent user localResult ${configState.describe()}")
                }
            } else {
                if (StateCodes.isInit(state) || StateCodes.isFailed(state)) {
                    fireEvent("onConfigSubscribed, fireEvent with netResult $state")
                } else {
                    cloudConfig.G().debug(tag, "onConfigSubscribed, wait for Init ...")
                }
            }
        }
    }, DisposeAction())

    /**
     * Called by configState as a registered observer, with the new state code.
     */
    override fun invoke(localResult: Int) {
        onStateChanged(localResult)
    }

    override fun <R> queryEntities(queryParams: QueryParams, adapter: QueryAdapter): R {
        // receive state changes of this config
        configState.registerObserver(this)
        return stateSubject.observeOn(Schedulers.backgroundInstance)
                .blockingMap(QueryAction(queryParams, adapter)) as R
    }

    fun onStateChanged(localResult: Int) {
        // An init state, or a change reported by configState, always emits. Other states emit only
        // while L() is true and nothing has fired yet: a loaded state counts only while F() is
        // false, and a failed state always counts.
        if (StateCodes.isInit(localResult) || configState.isChanged(localResult)) {
            fireEvent("onConfigChanged, fireEvent with state: ${configState.describe()}...")
        } else {
            if (cloudConfig.L() && !fired.get()) {
                if (StateCodes.isLoaded(localResult) && !cloudConfig.F()) {
                    fireEvent("onConfigLoaded, fireEvent for first time, state: ${configState.describe()}")
                } else if (StateCodes.isFailed(localResult)) {
                    fireEvent("onConfigFailed, fireEvent for first time, state: ${configState.describe(true)}")
                } else {
                    cloudConfig.G().debug(tag, "onConfigStateChanged,  need not fireEvent, state: ${configState.describe()}")
                }
            } else {
                cloudConfig.G().debug(tag, "onConfigStateChanged,  needn't fireEvent, state: ${configState.describe()}")
            }
        }
    }

    override fun onError(e: Throwable) {
        stateSubject.error(e)
    }

    /**
     * Emits the config code rather than data; QueryAction ignores it and runs the query again.
     */
    private fun fireEvent(message: String) {
        stateSubject.emit(configCode)
        fired.set(true)
        cloudConfig.G().debug(tag, message)
    }
}
