// AbstractPlatformRandom is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package random

import java.util.concurrent.ThreadLocalRandom
import kotlin.random.AbstractPlatformRandom

internal class ThreadLocalRandomSource : AbstractPlatformRandom() {
    /**
     * Read on every access rather than stored, so each call uses the calling thread's own
     * generator instead of one shared java.util.Random.
     */
    override val impl: java.util.Random
        get() = ThreadLocalRandom.current()

    /**
     * Returns from inclusive to until exclusive; ThreadLocalRandom throws IllegalArgumentException
     * when from is not below until.
     */
    override fun nextInt(from: Int, until: Int): Int =
            ThreadLocalRandom.current().nextInt(from, until)

    /**
     * Same bounds rule for Long, e.g. nextLong(0, 10) yields 0 through 9.
     */
    override fun nextLong(from: Long, until: Long): Long =
            ThreadLocalRandom.current().nextLong(from, until)

}
