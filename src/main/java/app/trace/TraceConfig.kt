/*
 * Supplies the network sampling ratio, either directly or through a cache.
 */
package app.trace

import callback.RatioCache
import com.heytap.okhttp.trace.SampleRatioEntity

/**
 * 网络采样数据
 */
interface TraceConfig {
  fun getRatioCache(): RatioCache<SampleRatioEntity>?

  fun getSampleRatio(): SampleRatioEntity?
}
