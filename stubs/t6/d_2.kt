package t6

/** Stand-in for the cloud-config SDK's default area host (obfuscated t6.d_2); the stand-in has no hosts. */
class d_2
