package t6

/** Stand-in for the cloud-config SDK's server environment (obfuscated t6.f_2). */
enum class f_2 { RELEASE, TEST }
