package app.device.util

import java.util.regex.Pattern

/**
 * The address patterns of the IP checks in IpAddressUtilKt. The loose one takes anything shaped
 * like an address: digits and dots, or hex digits, colons and dots with at least one colon. The
 * strict one takes a dotted IPv4 address with each part 0-255, or an IPv6 address of eight groups,
 * with one run of zero groups written as "::" allowed.
 */
object AddressPatterns {
    private const val OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)"
    private const val IPV4 = "$OCTET(\\.$OCTET){3}"
    private const val GROUP = "[0-9a-fA-F]{1,4}"
    private val IPV6 = (listOf("($GROUP:){7}$GROUP", "($GROUP:){1,7}:", ":(:$GROUP){1,7}", "::") +
        (1..6).map { "($GROUP:){1,$it}(:$GROUP){1,${7 - it}}" }).joinToString("|")

    val loosePattern: Pattern = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)")

    val strictPattern: Pattern = Pattern.compile("$IPV4|$IPV6")
}
