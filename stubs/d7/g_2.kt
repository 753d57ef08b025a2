package d7

/**
 * Stand-in for the cloud-config SDK's schedulers (obfuscated d7.g_2; f.b() is its background
 * scheduler). The stand-in delivers config on the thread that publishes or subscribes.
 */
class g_2 private constructor() {
    fun b(): g_2 = this

    companion object {
        @JvmField
        val f = g_2()
    }
}
