/*
 * Names the two build variants, RELEASE and TEST.
 */
package track2

enum class BuildMode {
    RELEASE,
    TEST
}
