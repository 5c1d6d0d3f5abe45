package ad.delivery

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Shares one cached pool that creates threads on demand and reuses idle ones.
 */
object ThreadPools {
    @JvmField
    val executor: ExecutorService = Executors.newCachedThreadPool()
}
