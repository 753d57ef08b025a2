package w6

/** Stand-in for the cloud-config SDK's service mapper (obfuscated w6.f_2): a service class to its config code and version. */
interface f_2 {
    fun a(service: Class<*>): Pair<String, Int>
}
