/*
 * Keeps every task forever and reruns all of them, using a snapshot copy, on each enqueue or
 * runAll.
 */
package util.task

class TaskQueue {
    private val tasks = mutableListOf<RunOnceTask>()

    fun enqueue(task: RunOnceTask) {
        tasks.add(task)
        runAll()
    }

    fun runAll() {
        tasks.toList().forEach {
            it.runOnce()
        }
    }
}
