/*
 * Three release channels: RELEASE, TEST and DEV.
 */
package app.net

enum class ReleaseChannel {
    RELEASE, TEST, DEV
}
