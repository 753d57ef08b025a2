package ssl

import android.net.SSLSessionCache
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * TLS of the track SDK's network adapters: the platform's trust manager and a socket factory on
 * it; the session cache keeps TLS sessions across connections where the platform supports it.
 */
object CertHelper {

    fun getTrustManager(): X509TrustManager? = runCatching {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        factory.trustManagers.filterIsInstance<X509TrustManager>().firstOrNull()
    }.getOrNull()

    fun createSocketFactory(trustManager: X509TrustManager, cache: SSLSessionCache?): SSLSocketFactory? = runCatching {
        val context = SSLContext.getInstance("TLS")
        context.init(null, arrayOf(trustManager), null)
        if (cache != null) {
            runCatching {
                SSLSessionCache::class.java.getMethod("install", SSLSessionCache::class.java, SSLContext::class.java)
                    .invoke(null, cache, context)
            }
        }
        context.socketFactory
    }.getOrNull()
}
