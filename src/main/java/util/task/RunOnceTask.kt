/*
 * Runs the lambda under a lock on each runOnce call until it returns true, and never again after
 * that.
 */
package util.task

class RunOnceTask(private val executionLambda: () -> Boolean) {
    private val lock = Object()
    private var executed = false

    fun runOnce() {
        synchronized(lock) {
            if (!executed) {
                executed = executionLambda()
            }
        }
    }
}
