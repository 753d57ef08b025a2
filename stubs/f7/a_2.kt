package f7

/** Stand-in for the cloud-config SDK's retry policy (obfuscated f7.a_2): tries and the pause between them in seconds. */
data class a_2(val times: Int, val intervalSeconds: Int)
