// Stand-in for the RTB SDK's bid request plumbing (rtb2) that is not in this build: the result type RtbGetRequest
// delivers, the callback that hands it to the requester on the main thread, the error code, and the request timeout.
package rtb2

import ads.rtb.RtbRequest
import android.os.Handler
import android.os.Looper
import java.util.TimerTask

/** The answer to one bid request: SuccessResult or ErrorResult. */
abstract class RtbResult

enum class RtbErrorCode { UNKNOWN }

/** Runs result deliveries on the main thread. */
class RtbSource {
    private val handler = Handler(Looper.getMainLooper())

    fun execute(task: () -> Unit) {
        handler.post(task)
    }
}

class RtbCallback(
    private val source: RtbSource,
    private val handler: (RtbResult) -> Unit,
    /** The request this callback answers; log lines name it. */
    val owner: RtbRequest,
) {
    fun onResult(result: RtbResult) {
        source.execute { handler(result) }
    }
}

/** Fails a request that has not finished in time. */
class TimeoutTask(private val request: RtbGetRequest) : TimerTask() {
    override fun run() {
        request.fail("Request timed out")
    }
}
