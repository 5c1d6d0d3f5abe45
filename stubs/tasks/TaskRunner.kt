// Stand-in for the RTB SDK's background runner (tasks.TaskRunner), which is not in this build: runs blocking work,
// such as the advertising id lookup, off the calling thread.
package tasks

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object TaskRunner {
    private val executor: ExecutorService = Executors.newCachedThreadPool { Thread(it, "RTBTaskRunner").apply { isDaemon = true } }

    fun run(task: () -> Unit) {
        executor.execute(task)
    }
}
