package randomsource

import java.util.Random

/**
 * Stands in for the Kotlin standard library's base of its platform random sources
 * (AbstractPlatformRandom, internal to the library): a source is backed by a java.util.Random and
 * gives longs in a range.
 */
abstract class RandomSourceBase {
    abstract fun getRandom(): Random

    abstract fun nextLongInRange(origin: Long, bound: Long): Long
}
