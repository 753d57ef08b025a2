package i7

/** Stand-in for the cloud-config SDK's network switch (obfuscated i7.b_2): a() tells whether it may fetch. */
interface b_2 {
    fun a(): Boolean
}
