/*
 * Fixed tracking settings held as read-only values with no setters. Several intervals are written
 * as products, e.g. retryInterval and pollInterval are 1000*60*60 = 3,600,000, and cacheExpiry is
 * six times that.
 */
package track2

object TrackConfig {

    private val flagA: Boolean = true

    val uploadInterval: Long = 4294901760L

    val retryInterval: Long = 1000L * 60 * 60

    val isEnabled: Boolean = true

    val isDebug: Boolean = false

    val isReportEnabled: Boolean = true

    val networkTimeout: Long = 5L * 60 * 1000

    val batchSize: Int = 300

    val maxRetry: Int = 500

    val maxCache: Int = 100

    val sampleInterval: Long = 15 * 1000L

    val cacheExpiry: Long = 1000L * 60 * 60 * 6

    val collectInterval: Long = 1000L * 15

    val pollInterval: Long = 1000L * 60 * 60

    val queueSize: Int = 100

    val pageSize: Int = 100

    val retryCount: Int = 30

    val connectTimeout: Long = 15_000

    val readTimeout: Long = 300_000

    val writeTimeout: Long = 5_000
}
