package endpoint

/**
 * Stand-in for the HttpDNS SDK's endpoint (endpoint.SnakeEndpoint), which the track SDK probes to
 * see whether HttpDNS is there. This host has no HttpDNS service: reading the instance fails as it
 * does when the SDK is absent.
 */
class SnakeEndpoint private constructor(val url: String) {
    companion object {
        val instance: SnakeEndpoint
            get() = throw UnsupportedOperationException("no HttpDNS service on this host")
    }
}
