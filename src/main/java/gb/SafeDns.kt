package gb

import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns

/** The track client's DNS: the system's lookup, with any failure reported as an unknown host. */
class SafeDns : Dns {
    override fun lookup(hostname: String): List<InetAddress> = try {
        Dns.SYSTEM.lookup(hostname)
    } catch (e: UnknownHostException) {
        throw e
    } catch (e: RuntimeException) {
        throw UnknownHostException("$hostname: $e")
    }
}
