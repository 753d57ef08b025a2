package region

/**
 * Deployment regions.
 */
enum class Region {
    /**
     * Declaration order fixes each constant's ordinal, so reordering changes ordinal values.
     */
    CN,
    EU,
    SA,
    SEA;
}
