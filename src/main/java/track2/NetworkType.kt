/*
 * Network types for tracking, each with an integer code: NET_TYPE_ALL_NET 1, NET_TYPE_WIFI 2.
 */
package track2

enum class NetworkType(val code: Int) {
    NET_TYPE_ALL_NET(1),
    NET_TYPE_WIFI(2);

    companion object {
    }
}
