/*
 * Implements HostParser for the DNS client, using a regex check for literal IP hosts and an
 * android Uri-based URL splitter.
 */
package httpdns

import android.net.Uri
import dnsapi.HostParser
import dnsurl.ParsedUrl
import java.util.regex.Pattern

class IpHostParser : HostParser {
    private val ipPattern: Pattern = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)")
    override fun isIpAddress(host: String): Boolean {
        return ipPattern.matcher(host).matches()
    }

    override fun parseUrl(url: String): ParsedUrl? {
        return try {
            val uri = Uri.parse(url)
            val scheme = uri.scheme
            val userInfo = uri.userInfo
            val authority = uri.authority
            val host = uri.host
            val port = uri.port
            val pathSegments = uri.pathSegments
            val query = uri.query
            val fragment = uri.fragment
            // The path argument receives the whole URL string, not only the path. Any exception
            // while parsing yields null.
            val path = uri.toString()
            ParsedUrl(
                scheme,
                userInfo,
                authority,
                host,
                port,
                pathSegments,
                query,
                fragment,
                path
            )
        } catch (e: Exception) {
            null
        }
    }
}
