/*
 * Supplies the fixed version name used for provider installation and request headers.
 */
package httpdns

internal object HttpDnsVersion {
    fun getVersionName(): String {
        return "dns/4.9.3.6"
    }
}
