package d7

/** Stand-in for the cloud-config SDK's subscription handle (obfuscated d7.a_2). */
interface a_2 {
    fun dispose()
}
