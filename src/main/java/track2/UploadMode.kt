/*
 * Upload modes with integer codes: TIMING 1, REALTIME 2, HASH 3.
 */
package track2

enum class UploadMode(val code: Int) {
    TIMING(1),
    REALTIME(2),
    HASH(3)
}
