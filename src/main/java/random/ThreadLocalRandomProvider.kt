/*
 * Backs RandomSourceBase with the calling thread's ThreadLocalRandom. The bound passed to nextLong
 * is exclusive, and origin must be below it.
 */
package random

import randomsource.RandomSourceBase
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomProvider : RandomSourceBase() {

    override fun nextLongInRange(origin: Long, bound: Long): Long {
        return ThreadLocalRandom.current().nextLong(origin, bound)
    }

    override fun getRandom(): Random = ThreadLocalRandom.current()

}
