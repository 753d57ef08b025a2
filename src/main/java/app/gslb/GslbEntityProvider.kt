package app.gslb

import callback.ConfigCallback
import com.heytap.okhttp.extension.gslbconfig.GslbEntity

/**
 * Cloud config interface that supplies the GSLB entities.
 */
interface GslbEntityProvider {
    /**
     * Each emitted list goes through GslbConfigSubscriber.reportToCenter, which filters and merges
     * it.
     */
    fun observeEntities(): ConfigCallback<List<GslbEntity>>
}
