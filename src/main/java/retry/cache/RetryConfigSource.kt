package retry.cache

import com.heytap.okhttp.extension.retry.RetryEntity

/**
 * Cloud config service that provides the retry entities.
 */
interface RetryConfigSource {
    /**
     * RetryPolicy.subscribe observes this stream to replace its entity list.
     */
    fun observeRetryEntities(): d7.c_2<List<RetryEntity>>
}
