package a7

/** Stand-in for the cloud-config SDK's statistics settings (obfuscated a7.a_2): where it reports, and extra fields. */
data class a_2(val data_transfer_url: String = "", val ext: Map<String, String> = emptyMap())
